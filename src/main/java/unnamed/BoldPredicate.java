/*
 * Matches a span only when it is a StyleSpan whose style is exactly bold, so a bold-italic
 * StyleSpan does not match.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.android.internal.util.Predicate;

final class BoldPredicate implements Predicate<CharacterStyle> {
	@Override
	public boolean apply(CharacterStyle span) {
		return span instanceof StyleSpan && ((StyleSpan)span).getStyle() == Typeface.BOLD;
	}
}
