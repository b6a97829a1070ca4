/*
 * Carries a browser event type together with whichever arguments that type uses: a payload object,
 * a path with settings, or a config result, depending on the constructor. Fields that the chosen
 * constructor does not set stay null. The item list and the path can be filled in afterwards.
 */
package unnamed;

import java.util.List;

public class BrowserEvent {

    public enum BrowserEventType {
        BROWSER_HISTORY_CHANGED, REGISTER_BROWSER_HISTORY_OBSERVERS,
        UNREGISTER_BROWSER_HISTORY_OBSERVERS, RELOAD_SUPPORTED_BROWSERS, GET_BROWSERS, LICENSE_CHANGED, ENABLE_SCAM_DETECTION
    }

    private BrowserEventType type;
    private BrowserConfig result;
    private BrowserSettings config;
    private String path;
    private Object payload;
    private List<BrowserItem> items;

    /**
     * Package-private; it stays SAFE until setSecurityLevel changes it.
     */
    WebVerdict securityLevel = WebVerdict.SAFE;

    public BrowserEvent(BrowserEventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public BrowserEvent(BrowserEventType type, String path, BrowserSettings config) {
        this.path = path;
        this.type = type;
        this.config = config;
    }

    public BrowserEvent(BrowserEventType type, BrowserConfig result) {
        this.type = type;
        this.result = result;
    }

    public BrowserEvent(BrowserEventType type){
        // Delegates to the path-and-settings constructor with both arguments null, so every
        // argument field stays null.
        this(type, null, null);
    }

    public BrowserEventType getType() {
        return type;
    }

    public BrowserConfig getResult() {
        return result;
    }

    public List<BrowserItem> getItems() {
        return items;
    }

    public void setItems(List<BrowserItem> items) {
        this.items = items;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Object getPayload() {
        return payload;
    }

    public WebVerdict getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(WebVerdict securityLevel) {
        this.securityLevel = securityLevel;
    }
}
