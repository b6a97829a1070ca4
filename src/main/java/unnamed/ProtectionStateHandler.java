package unnamed;

public class ProtectionStateHandler extends BaseEventHandler {

	private boolean enabled;

	public void setEnabled(boolean enabled) {
		// Only stores the flag; setting it triggers nothing here.
		this.enabled = enabled;
	}
}
