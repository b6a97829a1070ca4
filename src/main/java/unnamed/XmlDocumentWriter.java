/*
 * Builds an XML document as text in a StringBuilder, starting with a UTF-8 declaration. Each
 * opening tag is pushed on a stack, so endTag closes the innermost open element and endAllTags
 * unwinds the rest; closing order follows only that stack. Setting entries are written as
 * self-closing NODE and LINE elements whose name, value and type go in attributes. Element names
 * and attribute keys are written as given, and toString returns the text produced so far.
 */
package unnamed;

import android.util.Pair;

import java.util.LinkedList;
import java.util.Stack;

public class XmlDocumentWriter
{
	/**
	 * Names of the open elements, with the innermost on top.
	 */
	private Stack<String> tagStack;
	private StringBuilder output;

	public XmlDocumentWriter()
	{
		tagStack = new Stack<String>();
		output = new StringBuilder(4096);
		output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	public void startTag(String str)
	{
		tagStack.push(str);
		// Each element starts on a new line, with no indentation.
		output.append("\n<").append(str).append(">");
	}

	public void writeElement(String tag, String content)
	{
		// XML should be escaped
		output.append("\n<").append(tag).append(">").append(StringUtils.escapeXml(content)).append("</").append(tag).append(">");
	}

	public void startTagWithAttribute(String str, String attrKey, String attrValue)
	{
		tagStack.push(str);

		// XML should be escaped
		attrValue = StringUtils.escapeXml(attrValue);

		output.append("\n<").append(str).append(" ").append(attrKey).append("=\"").append(attrValue).append("\"").append(">");
	}

	public void startTagWithAttributes(String tag, LinkedList<Pair<String,String>> attrs)
	{
		tagStack.push(tag);
		output.append("\n<").append(tag);
		for(Pair<String,String> pair : attrs)
		{
			// XML should be escaped
			final String value = StringUtils.escapeXml(pair.second);
			output.append(" ").append(pair.first).append("=\"").append(value).append("\"");
		}

		output.append(">");
	}


	/**
	 * Returns false when no tag is open, which is what ends the loop in endAllTags.
	 */
	public boolean endTag()
	{
		return endTagWithNewline(true);
	}

	/**
	 * With false there is no line break before the closing tag: startTag("A") followed by this
	 * call gives <A></A> on one line.
	 */
	public boolean endTagWithNewline(boolean bShouldAddNewline)
	{
		boolean bEndTagAdded;

		if(!tagStack.isEmpty())
		{
			bEndTagAdded = true;
		}
		else
		{
			bEndTagAdded = false;
		}

		if(bEndTagAdded)
		{
			output.append(bShouldAddNewline ? "\n</" : "</").append(tagStack.pop()).append(">");
		}

		return bEndTagAdded;
	}

	public void endAllTags()
	{
		while(endTag());
	}

	public void writeString(String key, String value)
	{
		writeNodeValue(key, value, "STRING");
	}

	public void writeDword(String key, long value)
	{
		writeNodeValue(key, Long.toString(value), "DWORD");
	}

	public void writeDwordHex(String key, long value)
	{
		// Lowercase hex with no prefix, so 255 becomes ff; -1 becomes ffffffffffffffff in two's
		// complement.
		writeNodeValue(key, Long.toHexString(value), "DWORD");
	}

	public void writePass(String key, String value)
	{
		writeNodeValue(key, value, "PASS");
	}


	/**
	 * Writes key and value as given, with value used as a bare tag name: writeNode("K", "X") gives
	 * <NODE NAME="K" TYPE="XML"><X>, then </NODE> on a new line.
	 */
	public void writeNode(String key, String value)
	{
		output.append("\n<").append("NODE").append(" ").append("NAME").append("=\"").append(key).append("\"")
		.append(" ").append("TYPE").append("=\"").append("XML").append("\"").append(">")
		.append("<").append(value).append(">").append("\n</").append("NODE").append(">");
	}

	public void writeActivationSource(String type, String action)
	{
		LinkedList<Pair<String,String>> attrs = new LinkedList<Pair<String,String>>();
		attrs.add(new Pair<String, String>("TYPE", type));
		attrs.add(new Pair<String, String>("ACTION", action));
		startTagWithAttributes("ACTIVATION_SOURCE", attrs);
	}

	@Override
	public String toString()
	{
		return output.toString();
	}


	private void writeNodeValue(String key, String value, String type)
	{
		// XML should be escaped
		value = StringUtils.escapeXml(value);

		// The arguments are reordered: key becomes the NAME attribute and the escaped value the
		// VALUE attribute, as in writeDword("a", 5) giving NODE with NAME="a", VALUE set to the
		// escaped "5" and TYPE="DWORD".
		writeNode(value, type, "VALUE", key);
	}

	/**
	 * Private four-argument overload, told apart from the public writeNode by its number of
	 * arguments.
	 */
	private void writeNode(String value, String type, String attrKey, String attrValue)
	{
		output.append("\n<").append("NODE")
			.append(" ").append("NAME").append("=\"").append(attrValue).append("\"")
			.append(" ").append(attrKey).append("=\"").append(value).append("\"")
			.append(" ").append("TYPE").append("=\"").append(type).append("\"").append("/>");
	}

	public void writeLine(String name, String value, String text)
	{
		writeLineNode(name, value, text);
	}

	/**
	 * value and text are escaped, but name is written as given.
	 */
	private void writeLineNode(String name, String value, String text)
	{
		// XML should be escaped
		value = StringUtils.escapeXml(value);
		text = StringUtils.escapeXml(text);

		output.append("\n<").append("LINE")
			.append(" ").append("NAME").append("=\"").append(name).append("\"")
			.append(" ").append("VALUE").append("=\"").append(value).append("\"")
			.append(" ").append("TEXT").append("=\"").append(text).append("\"").append("/>");
	}
}
