package unnamed;

abstract class AbstractSpanTag implements SpanTag
{
	private final String key;
	private final String value;

	public AbstractSpanTag(String strKey, String strValue)
	{
		key = strKey;
		value = strValue;
	}

	@Override
	public String getOpenTag()
	{
		return key;
	}

	@Override
	public String getCloseTag()
	{
		return value;
	}
}
