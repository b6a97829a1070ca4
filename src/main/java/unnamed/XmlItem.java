package unnamed;

/**
 * An item that StoreSerializer writes to XML and reads back; implementations have a public
 * no-argument constructor.
 */
public interface XmlItem {
	/**
	 * StoreSerializer first builds the item with its no-argument constructor and then fills it
	 * from the source.
	 */
	void readFrom(SettingsSource source);

	void writeTo(Visitable visitor);

	/** The item's slot in the list it was read from. */
	void setIndex(int index);
}
