package unnamed;

import java.util.Map;

/**
 * The tag configuration that changed, handed to the modules with
 * BROADCAST_GOOGLE_TAGS_CONFIGURATION_CHANGED.
 */
public class GoogleTagsChangedArgs {

	/** The configuration's values by key. */
	public static class Container {
		private final Map<String, ?> values;

		public Container(Map<String, ?> values) {
			this.values = values;
		}

		/** The value as a boolean; false when the key is missing. */
		public boolean getBoolean(String key) {
			// String.valueOf turns a missing key into "null", which parses as false; only "true",
			// in any case, gives true.
			return Boolean.parseBoolean(String.valueOf(values.get(key)));
		}
	}

	private final Container container;

	public GoogleTagsChangedArgs(Container container) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}
}
