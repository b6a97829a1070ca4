package unnamed;

/**
 * Clients are created lazily without synchronization, so concurrent first calls may create two
 * instances.
 */
public class LogClients {
    private CallLogClient callLogClient;
    private SmsLogClient smsLogClient;

    public CallLogClient getCallLogClient() {
        if (callLogClient == null) {
            callLogClient = new CallLogClient();
        }

        return callLogClient;
    }

    public SmsLogClient getSmsLogClient() {
        if (smsLogClient == null) {
            smsLogClient = new SmsLogClient();
        }

        return smsLogClient;
    }
}
