package unnamed;

/**
 * A visited or blocked web address as WebHistoryDatabase stores it. Entries order newest first.
 */
public class WebHistoryEntry implements Comparable<WebHistoryEntry> {

	/** Stored by ordinal: keep the order. */
	public enum Source {
		WEB_FILTERING, ANTIPHISHING
	}

	private final Source source;
	private final String url;
	private final long time;
	/**
	 * A WebAccessType ordinal, kept as an int.
	 */
	private final int type;
	/**
	 * 0 until setId is called.
	 */
	private int id;
	private String categories;
	private String rule;
	private UserAction userAction;

	/**
	 * @param type a WebAccessType ordinal
	 */
	public WebHistoryEntry(Source source, String url, long time, int type) {
		this.source = source;
		this.url = url;
		this.time = time;
		this.type = type;
	}

	public Source getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public UserAction getUserAction() {
		return userAction;
	}

	public void setUserAction(UserAction userAction) {
		this.userAction = userAction;
	}

	@Override
	public int compareTo(WebHistoryEntry other) {
		// The arguments are swapped so later times sort first: times 300000 and 100000 put 300000
		// ahead.
		return Long.compare(other.time, time);
	}
}
