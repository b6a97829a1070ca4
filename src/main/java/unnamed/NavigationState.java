package unnamed;

import android.app.ActionBar;
import android.app.Activity;

/**
 * How a screen leads back: in UP mode its action bar shows the up arrow, in UNDEFINED mode the bar
 * is left as the theme has it.
 */
public class NavigationState {

	public enum Mode {
		UNDEFINED, UP
	}

	private final Activity host;

	public NavigationState(Activity host) {
		this.host = host;
	}

	public void setMode(Mode mode) {
		ActionBar bar = host.getActionBar();
		if (bar != null) {
			// Any mode but UP turns the arrow off. Without an action bar, nothing changes.
			bar.setDisplayHomeAsUpEnabled(mode == Mode.UP);
		}
	}
}
