package unnamed;

/**
 * A tracked event: an action with its category, or a category, label and action by name.
 */
public class AnalyticsEvent {
	private final String category;
	private final String label;
	private final String action;

	public AnalyticsEvent(AnalyticsAction action) {
		this(action, null);
	}

	public AnalyticsEvent(AnalyticsAction action, String category) {
		this(category, null, action.name());
	}

	public AnalyticsEvent(String category, String label, String action) {
		this.category = category;
		this.label = label;
		this.action = action;
	}
}
