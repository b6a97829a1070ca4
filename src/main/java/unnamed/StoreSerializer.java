package unnamed;

import java.util.LinkedList;

@LogCategory(value = 64)
public class StoreSerializer {

    public static final Integer TRUE = 1;
    public static final Integer FALSE = 0;

    /**
     * Holds null, so this constant cannot serve as a value for ConfigStore.putString.
     */
    public static final String NULL_STRING = null;

    /**
     * Instantiate list of xmlItems of specified type parsed from the specified
     * string list
     *
     * @param classT     class of returned items
     * @param stringList input xml representation of items to parse
     * @return list of items of specified classT
     */
    public static <T extends XmlItem> LinkedList<T> parseList(Class<T> classT,
                                                              LinkedList<String> stringList) {

        LinkedList<T> xmlItemList = new LinkedList<T>();

        if (stringList != null) {
            XmlSettingsParser parser = new XmlSettingsParser();
            int index = 0;

            for (String xmlItemString : stringList) {
                // skip empty strings
                if (!xmlItemString.equals("")) {
                    try {
                        if (parser.parse("<r>" + xmlItemString + "</r>")) {
                            T xmlItem = classT.newInstance();
                            xmlItem.readFrom(parser);
                            xmlItem.setIndex(index);
                            xmlItemList.add(xmlItem);
                        }
                    } catch (Exception e) {
                        Logger.log(LogFlags.FLAG_ERROR, StoreSerializer.class, new Object[]{"${191}", e});
                    }
                }

                ++index;
            }
        }

        return xmlItemList;
    }

    /**
     * Serialize xmlItem into xml string
     *
     * @param classT  type of xmlItem
     * @param xmlItem item to serialize
     * @return xml representation of the item
     */
    public static <T extends XmlItem> String serialize(Class<T> classT, T xmlItem) {

        XmlWriter xmlWriter = new XmlWriter();
        xmlItem.writeTo(xmlWriter);
        return xmlWriter.takeOutput();
    }


}
