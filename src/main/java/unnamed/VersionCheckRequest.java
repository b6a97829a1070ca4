/*
 * Asks either to check for a new version or to start downloading one. The download case passes the
 * VersionInfo to fetch as result, which stays null for a plain check.
 */
package unnamed;

public class VersionCheckRequest {

    public enum VersionCheckRequestType {
        TRY_NEW_VERSION, START_DOWNLOADING_NEW_VERSION
    }

    private VersionCheckRequestType type;
    private VersionInfo result;

    public VersionCheckRequest(VersionCheckRequestType type) {
        this(type, null);
    }

    public VersionCheckRequest(VersionCheckRequestType type, VersionInfo result) {
        this.type = type;
        this.result = result;
    }

    public VersionCheckRequestType getType() {
        return type;
    }

    public VersionInfo getResult() {
        return result;
    }
}
