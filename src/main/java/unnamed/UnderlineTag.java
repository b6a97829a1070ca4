/*
 * Describes the [u]...[/u] markup: its markers go to AbstractSpanTag, and the shared static
 * UnderlineStyler underlines the enclosed text.
 */
package unnamed;

import android.text.style.CharacterStyle;

import com.android.internal.util.Predicate;

class UnderlineTag extends AbstractSpanTag {

	private final static Predicate<CharacterStyle> predicate = new UnderlinePredicate();
	private final static SpanStyler styler = new UnderlineStyler();
	
	public UnderlineTag() {
		super("[u]", "[/u]");
	}

	@Override
	public SpanStyler getStyler() {
		return styler;
	}

}
