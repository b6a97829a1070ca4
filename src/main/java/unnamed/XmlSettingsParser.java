package unnamed;

import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@LogCategory(value = 64)
public class XmlSettingsParser implements SettingsSource {

    private ConfigStore store;

	private DocumentBuilder docBuild;
	
	public XmlSettingsParser() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off DOCTYPE and entity expansion stops external entities and entity-expansion
		// blowups from the config text.
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser, entity expansion stays disabled
		}
		
		try {
			docBuild = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Logger.log(LogFlags.FLAG_ERROR, XmlSettingsParser.class, new Object[]{"${186}"});
		}
	}
	
    /**
     * Parse settings from xml document into a config store
     * @param cfgData XML based data to parse
     * @return true, if parsing has been successful
     */
	public boolean parse(String cfgData) {
		try {
            LinkedList<ConfigStore.Entry> entries = new LinkedList<ConfigStore.Entry>();
			
			Document doc = docBuild.parse(new InputSource(new StringReader(cfgData)));
			
			NodeList nodeList = doc.getElementsByTagName("NODE");
			
			for (int i = 0; i < nodeList.getLength(); ++i) {
				Element currentElem = (Element) nodeList.item(i);

				String id = currentElem.getAttribute("ID");
				String value = currentElem.getAttribute("VALUE");

                // getAttribute returns "" rather than null for a missing attribute. An empty ID
                // then fails hex parsing and is logged and skipped.
                if (id != null) {
                    try {
                        long keyValue = Long.parseLong(id, 16);
                        int type = (int) ((keyValue & ~0xffffffL) >>> 24);
                        entries.add(new ConfigStore.Entry(keyValue, convertValue(type, value)));
                    } catch (NumberFormatException e) {
                        Logger.log(LogFlags.FLAG_ERROR, XmlSettingsParser.class, new Object[]{"${187}", e});
                    }
                }
			}

            this.store = new ConfigStore(entries);

			return true;
		} catch (Exception e) {
		    this.store = null;
			Logger.log(LogFlags.FLAG_ERROR, XmlSettingsParser.class, new Object[]{"${188}", e});
		}
		
		return false;
	}
	
    @Override
    public ConfigStore getStore() {
        return this.store;
    }
	
	private Object convertValue(int type, String valueString) {
		Object valueObj;
		
		switch (type) {
		    case 0: // string
		    	valueObj = valueString;
		    	break;
		    case 1: // int
		    	// An unparsable int becomes 0 so the entry still exists with the expected Integer
		    	// class.
		    	valueObj = 0;
		    	try {
		    		valueObj = Integer.parseInt(valueString);
	    		} catch (NumberFormatException e) {
	    			Logger.log(LogFlags.FLAG_ERROR, XmlSettingsParser.class, new Object[]{"${189}", e});
	    		}
		    	break;
		    case 2: // long
		    	valueObj = 0L;
		    	try {
		    		valueObj = Long.parseLong(valueString);
	    		} catch (NumberFormatException e) {
	    			Logger.log(LogFlags.FLAG_ERROR, XmlSettingsParser.class, new Object[]{"${190}", e});
	    		}
		    	break;
		    // Unknown types keep the raw string.
		    default:
		    	valueObj = valueString;
            break;
		}
		
		return valueObj;
	}
}
