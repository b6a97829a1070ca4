/*
 * Underlines the given range by attaching a new UnderlineSpan.
 */
package unnamed;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

final class UnderlineStyler implements SpanStyler {
	@Override
	public void applySpan(Spannable result, int start, int end) {
		result.setSpan(new UnderlineSpan(), start, end, 0);
	}
}
