package unnamed;

public class ScanRequest {
    public enum ScanType {
        NONE, SCAN_APPLICATIONS,
        SCAN_SYSTEM_APPLICATIONS, SCAN_MEDIA, SCAN_ANDROID_SYSTEM,
        SCAN_ON_ACCESS
    }

    private ScanType type;
    private ScanFilter target;
    private ScanTarget[] items;

    public ScanRequest(ScanType type, ScanFilter target) {
        this(type, target, new ScanTarget[0]);
    }

    public ScanRequest(ScanType type, ScanFilter target, ScanTarget[] targets) {
        this.type = type;
        this.target = target;
        if (targets == null)
            Logger.log(16, ScanRequest.class, new Object[]{"${230}"});
        this.items = targets;
    }

    public ScanRequest(ScanType type, ScanFilter target, ScanTarget target2) {
        this(type, target, new ScanTarget[] { target2 });
    }

    public ScanType getType() {
        return type;
    }

    public ScanFilter getTarget() {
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
