package unnamed;

import android.text.Spannable;

/**
 * Used to style part of the text according to tags used
 * in RichTextFormatter. It is used in formatTag method only.
 */
interface SpanStyler {
	void applySpan(Spannable result, int start, int end);
}
