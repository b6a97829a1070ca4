package unnamed;

/**
 * Takes the ConfigStore an item has filled with its fields.
 */
public interface Visitable {
	/**
	 * Receives the store once the item has put its fields in it.
	 */
	void write(ConfigStore store);
}
