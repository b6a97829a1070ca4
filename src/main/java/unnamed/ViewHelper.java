package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a view tree the app's look.
 */
public class ViewHelper {

	/**
	 * Sets every text of the tree in the app's typeface, keeping its style (bold stays bold).
	 */
	public static void applyDefaults(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			Typeface typeface = text.getTypeface();
			// A view with no typeface yet gets the normal style; otherwise its bold or italic
			// carries over.
			text.setTypeface(Typeface.create(Typeface.SANS_SERIF, typeface == null ? Typeface.NORMAL : typeface.getStyle()));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Groups are walked to every depth; any other kind of view is left as it is.
			for (int i = 0; i < group.getChildCount(); i++) {
				applyDefaults(group.getChildAt(i));
			}
		}
	}
}
