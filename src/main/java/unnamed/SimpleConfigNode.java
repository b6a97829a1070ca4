/*
 * Configuration node with a fixed name and value that inherits child storage from ConfigMap, so it
 * can be nested and copied by putAll. Its getValue returns the stored value and overrides
 * ConfigMap's lookup under "CONTAINER_VALUE_KEY". Attribute and child-list access both throw.
 */
package unnamed;

import java.util.List;

/**
 * Simple implementation of ConfigNode.
 */
public class SimpleConfigNode extends ConfigMap implements ConfigNode {
	private String name;
	private String value;

	public SimpleConfigNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getAttribute(String attributeKey) {
		throw new UnsupportedOperationException("getAttributeValue is not supported");
	}

	@Override
	public List<ConfigNode> getChildren() {
		throw new UnsupportedOperationException("getAttributes is not supported");
	}

	@Override
	public boolean hasChildren() {
		// Checks the inherited child map; use getNodes for the children, since getChildren throws.
		return !getNodes().isEmpty();
	}

}
