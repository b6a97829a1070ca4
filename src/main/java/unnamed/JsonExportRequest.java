/*
 * Describes one JSON export: its type, the target path and the items to write. All three are fixed
 * at construction and exposed only through getters.
 */
package unnamed;

import java.util.Collection;

public class JsonExportRequest {
    public enum JsonExportType {
        CONVERT_TO_JSON_FILE;
    }

    private JsonExportType type;
    private String path;
    private Collection<ExportItem> items;

    public JsonExportRequest(JsonExportType type, String path, Collection<ExportItem> items) {
        this.type = type;
        this.path = path;
        this.items = items;
    }

    public JsonExportType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public Collection<ExportItem> getItems() {
        return items;
    }
}
