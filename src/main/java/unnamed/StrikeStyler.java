/*
 * Strikes through the given range by attaching a new StrikethroughSpan.
 */
package unnamed;

import android.text.Spannable;
import android.text.style.StrikethroughSpan;

final class StrikeStyler implements SpanStyler {
	@Override
	public void applySpan(Spannable result, int start, int end) {
		result.setSpan(new StrikethroughSpan(), start, end, 0);
	}
}
