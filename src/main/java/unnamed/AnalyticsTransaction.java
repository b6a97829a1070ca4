package unnamed;

/**
 * A purchase reported to analytics.
 */
public class AnalyticsTransaction {
}
