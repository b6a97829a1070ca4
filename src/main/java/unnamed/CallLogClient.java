package unnamed;

public class CallLogClient extends LogClient {

    CallLogProvider provider;

    /**
     * The provider is created lazily, because LogClient's constructor calls this before subclass
     * fields are set.
     */
    @Override
    protected LogProvider getProvider() {
        if (provider == null) {
            provider = CallLogProvider.getInstance();
        }

        return provider;
    }
}
