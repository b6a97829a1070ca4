package unnamed;

public class SmsLogClient extends LogClient {

    SmsLogProvider provider;

    /**
     * Created lazily, as the LogClient constructor calls this before field initialization.
     */
    @Override
    protected LogProvider getProvider() {
        if (provider == null) {
            provider = SmsLogProvider.getInstance();
        }

        return provider;
    }
}
