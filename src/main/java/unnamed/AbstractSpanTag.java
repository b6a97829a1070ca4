/*
 * Holds an opening and a closing tag string, set once by the constructor and returned unchanged by
 * the SpanTag getters.
 */
package unnamed;

abstract class AbstractSpanTag implements SpanTag
{
	private final String openTag;
	private final String closeTag;

	public AbstractSpanTag(String openTag, String closeTag)
	{
		this.openTag = openTag;
		this.closeTag = closeTag;
	}

	@Override
	public String getOpenTag()
	{
		return openTag;
	}

	@Override
	public String getCloseTag()
	{
		return closeTag;
	}
}
