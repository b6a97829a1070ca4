package unnamed;

/**
 * What a notification shows: its icon, ticker and text, and the channel group and channel it goes to.
 */
public class NotificationData {

	private final int iconRes;
	private final int tickerRes;
	private final NotificationChannels group;
	private final NotificationChannels channel;
	/**
	 * The only field that can change. It stays null until setText and is shown as the
	 * notification's text.
	 */
	private String text;

	/**
	 * group and channel are both NotificationChannels constants; the same constant may serve as
	 * both.
	 */
	public NotificationData(int iconRes, int tickerRes, NotificationChannels group, NotificationChannels channel) {
		this.iconRes = iconRes;
		this.tickerRes = tickerRes;
		this.group = group;
		this.channel = channel;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTickerRes() {
		return tickerRes;
	}

	public NotificationChannels getGroup() {
		return group;
	}

	public NotificationChannels getChannel() {
		return channel;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
