package unnamed;

/**
 * A control the user picks a value with: each pick goes to the pick listener with the control's
 * view id.
 */
public class PickerControl {

	/** Told the value picked and the id of the control it was picked with. */
	public interface PickListener {
		void onPick(int viewId, Object value);
	}

	private PickListener pickListener;

	/**
	 * There is one listener only: a new one replaces the old, and with none, picks are dropped.
	 */
	public void setPickListener(PickListener listener) {
		pickListener = listener;
	}

	protected void notifyPick(int viewId, Object value) {
		if (pickListener != null) {
			pickListener.onPick(viewId, value);
		}
	}
}
