/*
 * Makes the given range of a Spannable bold by attaching a new StyleSpan with the bold style.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

final class BoldStyler implements SpanStyler {
	@Override
	public void applySpan(Spannable result, int start, int end) {
		result.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
	}
}
