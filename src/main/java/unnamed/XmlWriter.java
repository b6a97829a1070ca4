package unnamed;

import java.io.StringWriter;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@LogCategory(value = 64)
public class XmlWriter implements Visitable {
    private StringBuilder str = new StringBuilder();

    private Document doc;
    
    private Transformer t;
    
    public XmlWriter() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder docBuild = factory.newDocumentBuilder();
			doc = docBuild.newDocument();
			t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, XmlWriter.class, new Object[]{"${193}"});
		}
    }
    
    /**
     * Returns the collected output and empties the buffer, so each call yields only text written
     * since the last one.
     */
    public String takeOutput() {
    	String retVal = str.toString();
    	
    	str.replace(0, str.length(), "");
    	
    	return retVal;
    }
    
    /**
     * Writes a single NODE element with ID as lowercase hex without padding, which
     * XmlSettingsParser reads back with a radix of 16. A transform failure appends nothing for
     * that node.
     */
    private void writeNode(long key, String value) {
    	Element el = doc.createElement("NODE");
    	el.setAttribute("ID", Long.toHexString(key));
    	el.setAttribute("VALUE", value);
    	
    	StringWriter sw = new StringWriter();
    	
    	try {
			t.transform(new DOMSource(el), new StreamResult(sw));
		} catch (TransformerException e) {
    		Logger.log(LogFlags.FLAG_ERROR, XmlWriter.class, new Object[]{"${194}", e});
		}
    	
    	str.append(sw.toString());
    }
	
    @Override
    public void write(ConfigStore configStore) {

        LinkedList<ConfigStore.Entry> entriesList = configStore.getEntries();

        for (ConfigStore.Entry currentEntry : entriesList)
        {
        	// A null value would throw here; the stored values are always non-null.
        	writeNode(currentEntry.getKey(), currentEntry.getValue().toString());
        }

    }

}
