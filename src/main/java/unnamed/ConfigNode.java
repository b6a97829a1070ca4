package unnamed;

import java.util.List;

/**
 * All configurable items contain at least one of:<br>
 * a) name<br>
 * b) value<br>
 * c) child nodes
 */
public interface ConfigNode extends ConfigContainer {

	String getName();

	String getAttribute(String attributeKey);

	String getValue();

	List<ConfigNode> getChildren();

	boolean hasChildren();
}
