/*
 * Parses a flat XML document with SAX into a map from normalized element names to their text, then
 * answers lookups by key with defaults. Text is collected until the next tag starts or ends and is
 * then stored under the name of the most recently opened element. For "<a><b>1</b></a>" the result
 * holds only b = "1". A parse failure or a repeated key sets hasError, but the instance is
 * returned either way, and parseString or parseStream are the only ways to get one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse XML with simple key, value fields
 * 
 */
@LogCategory(value = 64)
public class XmlSettings extends DefaultHandler
{
	/**
	 * Name of the element whose text is being collected; it is null after any tag's text is
	 * flushed, so text after a closing tag is dropped.
	 */
	private String currentKey;
	private StringBuilder text = new StringBuilder();
	private HashMap<String, String> values;

	private boolean hasError = false;

	private XmlSettings()
	{}

	public boolean hasError()
	{
		return hasError;
	}

	public static XmlSettings parseString(String text)
	{
		// The string is turned into bytes with the platform default charset before parsing.
		return parseStream(new ByteArrayInputStream(text.getBytes()));
	}

	public static XmlSettings parseStream(InputStream inputStream)
	{
		XmlSettings result = new XmlSettings();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Android's parser reports local names by default; the JVM's does so only when asked.
		parserFactory.setNamespaceAware(true);

		try
		{
			SAXParser parser = parserFactory.newSAXParser();
			parser.parse(inputStream, result);

		}
		catch (Exception ex)
		{
			result.hasError = true;
			Logger.log(LogFlags.FLAG_ERROR, XmlSettings.class, new Object[]{"${279}" + ex});
		}
		return result;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
	{
		// External entities and DTDs resolve to empty input instead of being fetched.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// The map is created here, not in the constructor, so it stays null if parsing fails
		// before the document starts, and the getters then throw.
		values = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// Flushes text collected before this tag under the previous key; whitespace between <a>
		// and <b>, for example, is stored under a.
		putText();
		currentKey = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);

		// The value is a text bloc until next tag; the parser may hand it over in pieces
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		putText();
	}

	private void putText()
	{
		// So we store the old key
		if (text.length() > 0)
		{
			putValue(currentKey, text.toString());
		}
		text.setLength(0);
		currentKey = null;
	}

	private void putValue(String key, String value)
	{
		if (value != null && key != null)
		{
			// A second value for the same normalized key replaces the first and sets hasError.
			if (values.put(StringUtils.normalizeKey(key), value) != null)
			{
				hasError = true;
				Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, new Object[]{"${280}" + key});
			}
		}
	}

	public String getString(String key)
	{
		return getStringOrDefault(key, null);
	}

	public String getStringOrDefault(String key, String defaultValue)
	{
		// Keys are normalized the same way as when they were stored, so lookups match.
		String result = values.get(StringUtils.normalizeKey(key));
		return result == null ? defaultValue : result;
	}

	/**
	 * Text that isn't a valid long, like "12x", returns defaultValue, while "42" gives 42.
	 */
	public long getLong(String key, long defaultValue)
	{
		long result = defaultValue;
		String value = getString(key);
		if (value != null)
		{
			try
			{
				result = Long.valueOf(value);
			}
			catch (NumberFormatException ex)
			{
				result = defaultValue;
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			sb.append(" Key: ").append(entry.getKey()).append(" Value: ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}

}
