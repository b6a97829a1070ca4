/*
 * Message for module handling that carries a type, a listener to notify and an optional payload.
 * Type and listener are final. The payload is set only by the three-argument constructor and stays
 * null otherwise.
 */
package unnamed;

public class ModuleMessage {

    public enum ModuleMessageType {
        LOAD_MODULE, UNLOAD_MODULE, SEND_FILES, ADD_FILE, ADD_AND_DELETE_ORIGINAL_FILES, ADD_BREAKPAD_DUMPS,
        ADD_DUMP_FILE;
    }

    private final ModuleMessageType type;
    private final ModuleMessageListener listener;
    private Object payload;

    public ModuleMessage(ModuleMessageType type, ModuleMessageListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public ModuleMessage(ModuleMessageType type, ModuleMessageListener listener, Object payload) {
        this(type, listener);
        this.payload = payload;
    }

    public ModuleMessageType getType() {
        return type;
    }

    public ModuleMessageListener getListener() {
        return listener;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Callback carried by the message; it receives the message object itself.
     */
    public interface ModuleMessageListener {
        void onMessage(ModuleMessage message);
    }
}
