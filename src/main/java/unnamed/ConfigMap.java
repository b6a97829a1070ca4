/*
 * Holds configuration nodes in a hash map keyed by node name, and can nest because
 * SimpleConfigNode extends it, so every node carries its own child map. A lookup of a missing key
 * returns the shared EMPTY_NODE instead of null, which lets getValue and getLongValue chain calls
 * without null checks. putAll rebuilds incoming nodes as SimpleConfigNode copies, recursing
 * through their children.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfigMap implements ConfigContainer {

	/**
	 * Shared by every ConfigMap, so anything put into it is seen by all callers that look up a
	 * missing key.
	 */
	public static final ConfigNode EMPTY_NODE = new SimpleConfigNode("", "");

	private HashMap<String, ConfigNode> children = new HashMap<>();

	@Override
	public ConfigContainer putNode(ConfigNode node) {
		// A node whose name is already present replaces the old one, and getNodes returns them in
		// HashMap order, not insertion order.
		children.put(node.getName(), node);
		return this;
	}

	@Override
	public ConfigContainer putValue(String key, String value) {
		children.put(key, new SimpleConfigNode(key, value));
		return this;
	}

	@Override
	public ConfigNode getNode(String key) {
		ConfigNode node = children.get(key);
		return node == null ? EMPTY_NODE : node;
	}

	@Override
	public List<ConfigNode> getNodes() {
		List<ConfigNode> out = new LinkedList<ConfigNode>();
		for (Map.Entry<String, ConfigNode> entry : children.entrySet()) {
			out.add(entry.getValue());
		}
		return out;
	}

	@Override
	public String getValue(String key) {
		return getNode(key).getValue();
	}

	public long getLongValue(String key, long defaultValue) {
		// A missing key gives EMPTY_NODE's empty value, which is not null, so it reaches
		// Long.valueOf, fails, logs a warning and returns the default. For example, "42" gives 42,
		// while "abc" or a missing key gives defaultValue.
		String value = getValue(key);
		if (value != null) {
			try {
				defaultValue = Long.valueOf(value);
			} catch (NumberFormatException ex) {
				Logger.log(LogFlags.FLAG_WARNING, ConfigMap.class, "getPropertyValueLong(): number format exception while converting string to long: ", value);
			}
		}
		return defaultValue;
	}

	public String getValue() {
		return getValue("CONTAINER_VALUE_KEY");
	}

	public void putAll(List<ConfigNode> nodes) {
		for (ConfigNode node : nodes) {
			// The copy recurses through putAll on the child list, so the whole subtree is rebuilt
			// from names and values only.
			SimpleConfigNode simple = new SimpleConfigNode(node.getName(), node.getValue());
			simple.putAll(node.getNodes());
			putNode(simple);
		}
	}

	public boolean hasKey(String key) {
		return children.containsKey(key);
	}
}
