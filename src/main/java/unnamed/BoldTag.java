/*
 * Describes the [b]...[/b] markup: its markers go to AbstractSpanTag, and the shared static
 * BoldStyler bolds the enclosed text.
 */
package unnamed;

import android.text.style.CharacterStyle;

import com.android.internal.util.Predicate;

class BoldTag extends AbstractSpanTag {

	private final static Predicate<CharacterStyle> boldPredicate = new BoldPredicate();
	private final static SpanStyler boldStyler = new BoldStyler();
	
	public BoldTag() {
		super("[b]", "[/b]");
	}

	@Override
	public SpanStyler getStyler() {
		return boldStyler;
	}
}
