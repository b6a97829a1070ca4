/*
 * Wraps a scan target that is either an ItemSource or a plain string, which may be marked
 * encrypted. getName and getPath read from the ItemSource when there is one and otherwise use the
 * string, and getPath decodes encrypted strings first.
 */
package unnamed;

public class ScanTarget {
    private Object value;
    private boolean encrypted;

    public ScanTarget(Object value) {
        this.value = value;
    }

    public ScanTarget(String value, boolean encrypted) {
        this.value = value;
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getName() {
        return value instanceof ItemSource ? ((ItemSource) value).getName() : (String) value;
    }

    public String getPath() {
        return value instanceof ItemSource
               ? ((ItemSource) value).getPath()
               : encrypted ? DeviceVersion.decode((String) value) : (String) value;
    }

    public Object getValue() {
        return value;
    }
}
