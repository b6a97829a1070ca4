package unnamed;

abstract class AbstractKeyValue implements SpanTag
{
	private final String key;
	private final String value;

	public AbstractKeyValue(String strKey, String strValue)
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
