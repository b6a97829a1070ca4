package unnamed;

public class ModuleMessage {

    public enum ModuleMessageType {
        LOAD_MODULE, UNLOAD_MODULE, SEND_FILES, ADD_FILE, ADD_AND_DELETE_ORIGINAL_FILES, ADD_BREAKPAD_DUMPS,
        ADD_DUMP_FILE;
    }

    private final ModuleMessageType target;
    private final ModuleMessageListener listener;
    private Object payload;

    public ModuleMessage(ModuleMessageType target, ModuleMessageListener listener) {
        this.target = target;
        this.listener = listener;
    }

    public ModuleMessage(ModuleMessageType target, ModuleMessageListener listener, Object payload) {
        this(target, listener);
        this.payload = payload;
    }

    public ModuleMessageType getTarget() {
        return target;
    }

    public ModuleMessageListener getListener() {
        return listener;
    }

    public Object getPayload() {
        return payload;
    }

    public interface ModuleMessageListener {
        void onMessage(ModuleMessage message);
    }
}
