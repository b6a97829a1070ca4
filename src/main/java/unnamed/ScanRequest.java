/*
 * Describes one scan: its type, its configuration and the targets to scan. Every constructor
 * funnels into the array constructor, which logs a null array and replaces it with an empty one,
 * so getItems never returns null.
 */
package unnamed;

public class ScanRequest {
    public enum Type {
        NONE, SCAN_APPLICATIONS,
        SCAN_SYSTEM_APPLICATIONS, SCAN_MEDIA, SCAN_ANDROID_SYSTEM,
        SCAN_ON_ACCESS
    }

    private Type type;
    private ScanConfig config;
    private ScanTarget[] items;

    public ScanRequest(Type type, ScanConfig config) {
        this(type, config, new ScanTarget[0]);
    }

    public ScanRequest(Type type, ScanConfig config, ScanTarget[] targets) {
        this.type = type;
        this.config = config;
        if (targets == null)
            Logger.log(LogFlags.FLAG_ERROR, ScanRequest.class, new Object[]{"${230}"});
        this.items = targets == null ? new ScanTarget[0] : targets;
    }

    public ScanRequest(Type type, ScanConfig config, ScanTarget target) {
        this(type, config, new ScanTarget[] { target });
    }

    public Type getType() {
        return type;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public ScanTarget[] getItems() {
        return items;
    }

    /**
     * Builds an array of target names in the same order as the targets. For example, two targets
     * give two names.
     */
    public String[] getItemNames() {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].getName();
        }
        return names;
    }
}
