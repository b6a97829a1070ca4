package unnamed;

/**
 * One tracked event: its category, action and label.
 */
public class AnalyticsEvent {

	private final String category;
	private final String label;
	private final String action;

	public AnalyticsEvent(AnalyticsAction action) {
		// Gives an empty category and label; LOAD_SCANNER_FAILED prints as
		// "/LOAD_SCANNER_FAILED/".
		this(action, "");
	}

	public AnalyticsEvent(AnalyticsAction action, String category) {
		this(category, "", action.name());
	}

	public AnalyticsEvent(String category, String label, String action) {
		this.category = category;
		this.label = label;
		this.action = action;
	}

	@Override public String toString() {
		// Category, action, label, in that order, even though the fields are declared differently.
		return category + "/" + action + "/" + label;
	}
}
