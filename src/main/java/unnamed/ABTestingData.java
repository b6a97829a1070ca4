package unnamed;

/**
 * The A/B-testing answers an ABTestingExportRequest exports.
 */
public class ABTestingData {
}
