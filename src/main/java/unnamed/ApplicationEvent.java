/*
 * Represents one request about installed applications that travels with its own listener: a type,
 * optional input data and a result slot that is filled later. Code that processes the event can
 * store an outcome with setResult and reach the sender through getCallback.
 */
package unnamed;

public class ApplicationEvent {
    public interface ApplicationEventListener {
        public void onEvent(ApplicationEvent event);
    }

    public enum ApplicationEventType {
        INITIALIZE_INSTALLED_APPLICATIONS_DB, GET_ALL_INSTALLED_APPLICATIONS, APPLICATION_INSTALLED,
        APPLICATION_UNINSTALLED, RESOLVE_APPLICATION, RESOLVE_CATEGORY, REFRESH_ALL_APPS;
    }

    private ApplicationEventType type;
    private ApplicationEventListener callback;

    private Object data;
    private Object result;

    public ApplicationEvent(ApplicationEventType type, ApplicationEventListener callback) {
        // Leaves data null, for event types that need no input.
        this(type, null, callback);
    }

    public ApplicationEvent(ApplicationEventType type, Object data, ApplicationEventListener callback) {
        this.data = data;
        this.callback = callback;
        this.type = type;
    }

    public ApplicationEventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public ApplicationEventListener getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Prints only the type in brackets, for example "[APPLICATION_INSTALLED]".
        return String.format("[%1$s]", type);
    }
}
