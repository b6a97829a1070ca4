package unnamed;

import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

	/** Draws the view again. */
	public static void refresh(View view) {
		// Only marks the view for redrawing; the drawing happens on a later frame, on the UI
		// thread.
		view.invalidate();
	}
}
