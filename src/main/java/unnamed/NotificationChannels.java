package unnamed;

import com.quanorix.ems2.R;

/**
 * The channels (and channel groups) the app's notifications go to, with the names the user sees.
 */
public enum NotificationChannels {
	/**
	 * Each constant's name is the id of its channel and group, so the names must stay.
	 */
	DEFAULT(R.string.app_name),
	CUSTOMER_CARE(R.string.customer_care);

	private final int labelRes;

	NotificationChannels(int labelRes) {
		this.labelRes = labelRes;
	}

	public int getLabelRes() {
		return labelRes;
	}
}
