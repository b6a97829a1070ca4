package unnamed;

class ClientCallbackAdapter implements AbstractTask.ResultListener {

    final LogClient client;

    ClientCallbackAdapter(LogClient client) {
        this.client = client;
    }

    /**
     * Only code 0 reaches the caller's callback; other codes are dropped without notice.
     */
    @Override
    public void onResult(int code, Object result) {
        if (code == 0) {
            CommandRequest res = (CommandRequest) result;
            if (res.getCallback() != null) {
                res.getCallback().onResult(res.getCmdCode(), res.getResult());
            }
        }
    }

}
