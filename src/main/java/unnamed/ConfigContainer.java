package unnamed;

import java.util.List;

/**
 * Keyed store of nodes; each key holds at most one node.
 */
public interface ConfigContainer {

	/**
	 * Puts a node with the given key and value.
	 * @return This
	 */
	ConfigContainer putValue(String key, String value);

	/**
	 * Puts the given node under its name.
	 * If there is any existing object of given name, old object will be replaced!
	 * @return This
	 */
	ConfigContainer putNode(ConfigNode node);

	/**
	 * Implementations may return a placeholder instead of null.
	 */
	ConfigNode getNode(String key);

	String getValue(String key);

	List<ConfigNode> getNodes();
}
