/*
 * Opening and closing markers of a markup tag, plus its styler.
 */
package unnamed;

interface SpanTag {
	String getOpenTag();
	String getCloseTag();
	SpanStyler getStyler();
}
