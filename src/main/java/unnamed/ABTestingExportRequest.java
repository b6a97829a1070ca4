/*
 * Carries one export job for test data: a type, a name and the data to export. The static create
 * factory fills all three and always picks the single enum value, so callers supply only the file
 * name and the data. Each field can still be changed afterwards through its setter.
 */
package unnamed;

public class ABTestingExportRequest {
    public static enum ABTestingExportType {
        EXPORT_AB_TESTING_DATA_TO_CHARON_FORMAT
    }

    private ABTestingExportType type;
    private String name;
    private ABTestingData data;

    public static ABTestingExportRequest create(String answerFileName, ABTestingData data) {
        ABTestingExportRequest result = new ABTestingExportRequest();
        result.setType(ABTestingExportType.EXPORT_AB_TESTING_DATA_TO_CHARON_FORMAT);
        result.setName(answerFileName);
        result.setData(data);
        return result;
    }

    public ABTestingExportType getType() {
        return type;
    }

    public void setType(ABTestingExportType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ABTestingData getData() {
        return data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(ABTestingData data) {
        this.data = data;
    }
}
