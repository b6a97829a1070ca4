/*
 * Describes the [[...]] link markup and holds the link id and click listener that its LinkStyler
 * reads.
 */
package unnamed;

class LinkTag extends AbstractSpanTag {
	final int linkId;
	final RichTextFormatter.ClickListener clickListener;
	
	private final SpanStyler styler;

	public LinkTag() {
		// Uses id -1 and no listener, so links are styled but not clickable.
		this(-1, null);
	}
	
	public LinkTag(int id, RichTextFormatter.ClickListener listener) {
        super("[[", "]]");

        linkId = id;
        clickListener = listener;
        styler = new LinkStyler(this);
	}
	
	@Override
	public SpanStyler getStyler() {
		return styler;
	}
}
