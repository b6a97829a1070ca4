package unnamed;

/**
 * One item that a JsonExportRequest writes to its file.
 */
public class ExportItem {
}
