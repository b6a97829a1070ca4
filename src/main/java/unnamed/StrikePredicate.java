/*
 * Matches a span only when it is a StrikethroughSpan or a subclass of it.
 */
package unnamed;

import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;

import com.android.internal.util.Predicate;

final class StrikePredicate implements Predicate<CharacterStyle> {
	@Override
	public boolean apply(CharacterStyle span) {
		return span instanceof StrikethroughSpan;
	}
}
