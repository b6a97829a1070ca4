package unnamed;

import com.quanorix.ems2.common.CmdCode;

import java.util.LinkedList;

public abstract class LogClient {

    public interface Callback {
        void onResult(CmdCode operationType, Object result);
    }

    private Dispatcher dispatcher = null;

    /**
     * getProvider() is called from this constructor, so overrides must not rely on subclass field
     * initializers.
     */
    public LogClient() {
        dispatcher = new Dispatcher(getProvider());
        dispatcher.setResultListener(new ClientCallbackAdapter(this));
    }

    protected abstract LogProvider getProvider();

    public void addEntry(HistoryItem logEntry, Callback callback) {
        send(CmdCode.LOG_ADD, logEntry, callback);
    }

    public void deleteEntries(LinkedList<HistoryItem> logEntries, Callback callback) {
        send(CmdCode.LOG_DELETE, logEntries, callback);
    }

    public void deleteAll(Callback callback) {
        send(CmdCode.LOG_DELETE_ALL, null, callback);
    }

    public LinkedList<HistoryItem> getEntries() {
        return dispatcher.getEntries();
    }

    public void getAll(Callback callback) {
        send(CmdCode.LOG_GET_ALL, null, callback);
    }

    public void getCount(Callback callback) {
        send(CmdCode.LOG_GET_COUNT, null, callback);
    }

    /**
     * Every operation is queued asynchronously; results come back through ClientCallbackAdapter.
     */
    private void send(CmdCode operationType, Object param, Callback callback) {
        RequestDispatcher.executeWith(dispatcher, new CommandRequest(operationType, param, callback));
    }
}
