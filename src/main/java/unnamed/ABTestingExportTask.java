/*
 * Holds one export job made of a type, a name and the test data to export. It is normally built
 * through the static create factory, which always picks the only enum value and stores the given
 * file name and data reference. Every field stays mutable through its setter.
 */
package unnamed;

public class ABTestingExportTask {
    public static enum ABTestingExportTaskType {
        EXPORT_AB_TESTING_DATA_TO_CHARON_FORMAT
    }

    private ABTestingExportTaskType type;
    private String name;
    private ABTestingData data;

    public static ABTestingExportTask create(String answerFileName, ABTestingData data) {
        ABTestingExportTask result = new ABTestingExportTask();
        result.setType(ABTestingExportTaskType.EXPORT_AB_TESTING_DATA_TO_CHARON_FORMAT);
        result.setName(answerFileName);
        result.setData(data);
        return result;
    }

    public ABTestingExportTaskType getType() {
        return type;
    }

    public void setType(ABTestingExportTaskType type) {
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
