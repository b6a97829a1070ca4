package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Puts texts and images into the views of a row or page, found by id.
 */
public class ViewTextBinder {

	/**
	 * The view under viewId must be a TextView, or the cast throws; an id that is not found gives
	 * a NullPointerException.
	 */
	public static void bindText(View root, int viewId, CharSequence text) {
		((TextView) root.findViewById(viewId)).setText(text);
	}

	public static void bindText(View root, int viewId, int stringRes) {
		((TextView) root.findViewById(viewId)).setText(stringRes);
	}

	public static void bindImage(View root, int viewId, int drawableRes) {
		((ImageView) root.findViewById(viewId)).setImageResource(drawableRes);
	}

	/**
	 * A read-only text can be read and selected but not edited.
	 */
	public static void setReadOnly(TextView view, boolean readOnly) {
		// False turns focus back on in both modes and shows the cursor again.
		view.setFocusable(!readOnly);
		view.setFocusableInTouchMode(!readOnly);
		view.setCursorVisible(!readOnly);
	}
}
