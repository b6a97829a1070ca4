package unnamed;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public class RichTextFormatter {
	public interface ClickListener {
		void onLinkClick(int linkId);
	}
	
	private final static SpanTag[] styles = {
		new LinkTag(),
		new BoldTag(), 
		new UnderlineTag(), 
		new StrikeTag(), 
	};
	

	/**
	 * Returns null for null input. Each tag type is applied in a separate pass, in array order.
	 */
	public static SpannableStringBuilder format(CharSequence text) {
		SpannableStringBuilder result = null;

		if(text != null) {
			result = new SpannableStringBuilder(text);
			if(TextUtils.indexOf(text, "[") >= 0) {
				for(SpanTag style : styles) {
					result = formatTag(result, style.getOpenTag(), style.getCloseTag(),
											   style.getStyler());
				}
			}
		}
		
		return result;
	}
	
	/**
	 * This method takes openTag and closeTag to find the tags and styler to
	 * apply the style to selected text.
	 */
	private static SpannableStringBuilder formatTag(CharSequence text,
											 String openTag, String closeTag,
											 SpanStyler styler) {
		SpannableStringBuilder result = new SpannableStringBuilder();
		
		int offset = 0;
		int offsetRemove = 0;
		while(offset < text.length()) {
			int start = TextUtils.indexOf(text, openTag, offset);
			// The closing tag is looked for after the opening one, so a stray earlier one stays text.
			int end = TextUtils.indexOf(text, closeTag, start + openTag.length());
			
			if(start < 0 || end < 0) {
				result.append(text.subSequence(offset, text.length()));
				break;
			}

			result.append(text.subSequence(offset, start));
			result.append(text.subSequence(start + openTag.length(), end));

			// Shifts the span back by the tag characters already removed. For example, "x[b]y[/b]"
			// gives a start of 1 and an end of 2.
			styler.applySpan(result,
							 start - offsetRemove,
							 end - offsetRemove - openTag.length());

			offset = end + closeTag.length();
			offsetRemove += openTag.length() + closeTag.length();
		}
		
		return result;
	}
}
