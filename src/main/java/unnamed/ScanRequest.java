package unnamed;

public class ScanRequest {
    public enum Type {
        NONE, SCAN_APPLICATIONS,
        SCAN_SYSTEM_APPLICATIONS, SCAN_MEDIA, SCAN_ANDROID_SYSTEM,
        SCAN_ON_ACCESS
    }

    private Type type;
    private ScanConfig target;
    private ScanTarget[] items;

    public ScanRequest(Type type, ScanConfig target) {
        this(type, target, new ScanTarget[0]);
    }

    public ScanRequest(Type type, ScanConfig target, ScanTarget[] targets) {
        this.type = type;
        this.target = target;
        if (targets == null)
            Logger.log(LogFlags.FLAG_ERROR, ScanRequest.class, new Object[]{"${230}"});
        this.items = targets == null ? new ScanTarget[0] : targets;
    }

    public ScanRequest(Type type, ScanConfig target, ScanTarget target2) {
        this(type, target, new ScanTarget[] { target2 });
    }

    public Type getType() {
        return type;
    }

    public ScanConfig getTarget() {
        return target;
    }

    public ScanTarget[] getItems() {
        return items;
    }

    public String[] getItemNames() {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].getName();
        }
        return names;
    }
}
