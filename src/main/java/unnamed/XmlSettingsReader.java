/*
 * SAX handler that turns NODE elements into a tree of SettingsNode objects holding typed entries
 * and STRUCT children under normalized keys. DWORD values become Long, and STRING or PASS values
 * become String. parse always returns the handler; any parse error or bad entry sets failed, and
 * entries read before it stay available. depth counts open NODE elements and each SettingsNode
 * records its own depth, so endElement moves back to the parent once the element that opened a
 * struct closes. Reader getters delegate to the root node.
 */
package unnamed;

import android.util.Pair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Logger reads this as the class's level; any nonzero value passes Logger's per-class check.
 */
@LogLevel(level = LogFlags.FLAG_STACK_TRACE)
public class XmlSettingsReader extends DefaultHandler {

	/**
	 * Number of NODE elements currently open.
	 */
	private int depth;
	private SettingsNode rootNode;
	private SettingsNode currentNode;

	/**
	 * Collects text since the most recent start tag, used for entries that carry their value as
	 * element text.
	 */
	private StringBuilder textBuffer;
	/**
	 * Name and type of a non-STRUCT NODE without a VALUE attribute, held until its end tag
	 * supplies the text.
	 */
	private String pendingName;
	private String pendingType;

	/**
	 * Set by any parse error, malformed entry or unbalanced structure; once set it is never
	 * cleared.
	 */
	private boolean failed = false;

	public boolean isFailed() {
		return failed;
	}

	private XmlSettingsReader() {
		textBuffer = new StringBuilder();
	}

	public static XmlSettingsReader parse(InputStream inputStream) {
		XmlSettingsReader handler = new XmlSettingsReader();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Android's parser reports local names by default; the JVM's does so only when asked.
		factory.setNamespaceAware(true);

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, handler);
		} catch (Exception e) {
			handler.failed = true;
			Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, "${290}" + e);
		}
		return handler;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The root has no parent and depth 0, so structs opened directly under it get depth 1.
		rootNode = new SettingsNode(null, 0);
		currentNode = rootNode;
		depth = 0;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// Other element names only reset the text buffer below.
		if (localName.equals("NODE")) {
			// Incremented first, so a struct opened here gets the same depth as the counter: the
			// first NODE makes depth 1 and its struct is created at 0 + 1.
			depth++;

			int keyIndex = atts.getIndex("NAME");
			int valueIndex = atts.getIndex("VALUE");
			int typeIndex = atts.getIndex("TYPE");

			// Without VALUE, TYPE decides: STRUCT opens a child node, and any other type is
			// deferred until the end tag.
			if (valueIndex == -1) {
				String type = atts.getValue(typeIndex);

				if (type.equals("STRUCT")) {
					// Later NODE elements are added to this struct until its end tag moves
					// currentNode back up.
					currentNode = currentNode.addStruct(atts.getValue(keyIndex));
				} else {
					pendingName = atts.getValue(keyIndex);
					pendingType = atts.getValue(typeIndex);
				}
			} else {
				// With VALUE, both NAME and TYPE are required; if either is missing the entry is
				// skipped and failed is set, but depth was still incremented, so nesting stays
				// balanced.
				if (keyIndex == -1 || typeIndex == -1) {
					failed = true;
					Logger.log(
							LogFlags.FLAG_ERROR,
							XmlSettingsReader.class,
							"${291}" + localName);
				} else {
					String key = atts.getValue(keyIndex);
					String value = atts.getValue(valueIndex);
					String type = atts.getValue(typeIndex);

					currentNode.addEntry(key, value, type);
				}
			}
		}
		// Reset at every start tag, so only the text after the last start tag counts as a leaf's
		// value.
		textBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text run in several calls, so pieces are appended, not assigned.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("NODE")) {
			// A deferred entry with empty text is dropped without setting failed.
			if (pendingName != null && pendingType != null && textBuffer.length() > 0) {
				// entries without a VALUE attribute take their value from the element text
				currentNode.addEntry(pendingName, textBuffer.toString(), pendingType);
			}
			pendingName = null;
			pendingType = null;

			// Example: a struct opened at depth 1 closes as depth goes 1 to 0, and 1 > 0 moves
			// back to the root. A leaf inside it goes from 2 to 1, and 1 > 1 is false, so
			// currentNode stays.
			depth--;
			if (currentNode.getDepth() > depth) {
				currentNode = currentNode.getParent();
				// Only the root has no parent, so null means more NODE ends than starts on this
				// path.
				if (currentNode == null) {
					failed = true;
					Logger.log(
							LogFlags.FLAG_ERROR,
							XmlSettingsReader.class,
							"${292}" + localName);
				}
			}
		}
	}

	// holding structures
	public class SettingsNode {
		private int depth;
		private SettingsNode parent;
		/**
		 * Ordered key/value pairs whose values are Long, String or SettingsNode; duplicate keys
		 * are kept in document order.
		 */
		private List<Pair<String, Object>> entries;

		private SettingsNode(SettingsNode parent, int depth) {
			entries = new ArrayList<Pair<String, Object>>();
			this.parent = parent;
			this.depth = depth;
		}

		private SettingsNode getParent() {
			return parent;
		}

		private int getDepth() {
			return depth;
		}

		private SettingsNode addStruct(String name) {
			SettingsNode node = new SettingsNode(this, depth + 1);
			// Keys are stored normalized, so every lookup must normalize its key the same way.
			entries.add(new Pair<String, Object>(StringUtils.normalizeKey(name), node));
			return node;
		}

		private void addEntry(String key, String value, String type) {
			Object val = null;

			if (type.equals("DWORD")) {
				try {
					// Text accepted by StringUtils.isDecimal is read in base 10, and anything else
					// in base 16, so "FF" would give 255.
					if (StringUtils.isDecimal(value)) {
						val = Long.parseLong(value);
					} else {
						val = Long.parseLong(value, 16);
					}
				} catch (NumberFormatException e) {
					// SettingsNode is an inner class, so this sets the enclosing reader's failed
					// flag; the entry is then dropped because val stays null.
					failed = true;
					Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, "${283}" + key, "${284}" + value);
				}
			} else if (type.equals("STRING") || type.equals("PASS")) {
				val = value;
			} else {
				failed = true;
				Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, "${285}" + key, "${286}" + type);
			}

			if (val != null) {
				entries.add(new Pair<String, Object>(StringUtils.normalizeKey(key), val));
			}
		}

		private List<Object> findAll(String key) {
			List<Object> res = new ArrayList<Object>();

			for (Pair<String, Object> pair : entries) {
				// Exact match; callers pass keys already normalized.
				if (pair.first.equals(key)) {
					res.add(pair.second);
				}
			}
			return res;
		}

		private Object findFirst(String key) {
			List<Object> res = findAll(key);

			// With two or more matches, the error is logged and null is returned, so the typed
			// getters fall back to their default. Only exactly one match is returned.
			if (res.size() > 1) {
				Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, "${287}" + key);
			}

			return res.size() == 1 ? res.get(0) : null;
		}

		private Object getAt(String key, int index) {
			List<Object> res = findAll(key);
			Object ret = null;

			// An index past the last match logs an error and returns null.
			if (index < res.size()) {
				ret = res.get(index);
			} else {
				Logger.log(LogFlags.FLAG_ERROR, XmlSettingsReader.class, "${288}" + key, "${289}", index);
			}

			return ret;
		}

		public int count(String key) {
			return findAll(StringUtils.normalizeKey(key)).size();
		}

		public String getString(String key) {
			return getString(key, null);
		}

		/**
		 * Index-based, so entries under this key that are not strings show up as null: one STRING
		 * and one DWORD under the same key give [text, null].
		 */
		public List<String> getStrings(String key) {
			List<String> res = new ArrayList<String>();

			int k = count(key);

			for (int ii = 0; ii < k; ii++) {
				res.add(getStringAt(key, ii));
			}

			return res;
		}

		public String getString(String key, String defaultValue) {
			Object ret = findFirst(StringUtils.normalizeKey(key));
			// A match of another type also yields the default, for example a DWORD entry read as a
			// string.
			return ret instanceof String ? (String) ret : defaultValue;
		}

		public String getStringAt(String key, int index) {
			Object ret = getAt(StringUtils.normalizeKey(key), index);
			return ret instanceof String ? (String) ret : null;
		}

		public Long getLong(String key) {
			return getLong(key, null);
		}

		public Long getLong(String key, Long defaultVal) {
			Object ret = findFirst(StringUtils.normalizeKey(key));
			return ret instanceof Long ? (Long) ret : defaultVal;
		}

		public SettingsNode getStruct(String key) {
			Object ret = findFirst(StringUtils.normalizeKey(key));

			return ret instanceof SettingsNode ? (SettingsNode) ret : null;
		}

		@Override
		public String toString() {
			// Each entry is indented by this node's depth, and struct values print through their
			// own toString at their deeper depth.
			StringBuffer sbBuffer = new StringBuffer();

			for (Pair<String, Object> pair : entries) {
				for (int ii = 0; ii < depth; ii++) {
					sbBuffer.append("\t");
				}
				if (pair.second instanceof SettingsNode) {
					sbBuffer.append(" Key: " + pair.first + " Value: STRUCT " + "\n" + pair.second);
				} else {
					sbBuffer.append(" Key: " + pair.first + " Value: " + pair.second + "\n");
				}
			}
			return sbBuffer.toString();
		}
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		// Assumes parsing reached startDocument, since rootNode is created there.
		return rootNode.getString(key, defaultValue);
	}

	public Long getLong(String key, Long defaultVal) {
		return rootNode.getLong(key, defaultVal);
	}

	public SettingsNode getNode(String key) {
		return rootNode.getStruct(key);
	}

	@Override
	public String toString() {
		return rootNode.toString();
	}
}
