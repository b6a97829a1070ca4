/*
 * Describes the [s]...[/s] markup: its markers go to AbstractSpanTag, and the shared static
 * StrikeStyler strikes through the enclosed text.
 */
package unnamed;

import android.text.style.CharacterStyle;

import com.android.internal.util.Predicate;

class StrikeTag extends AbstractSpanTag {

	private final static Predicate<CharacterStyle> predicate = new StrikePredicate();
	private final static SpanStyler styler = new StrikeStyler();
	
	public StrikeTag() {
		super("[s]", "[/s]");
	}

	@Override
	public SpanStyler getStyler() {
		return styler;
	}

}
