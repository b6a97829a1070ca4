/*
 * Matches a span only when it is an UnderlineSpan or a subclass of it.
 */
package unnamed;

import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;

import com.android.internal.util.Predicate;

final class UnderlinePredicate implements Predicate<CharacterStyle> {
	@Override
	public boolean apply(CharacterStyle span) {
		return span instanceof UnderlineSpan;
	}
}
