package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the app's single instances, looked up by their class.
 */
public class ServiceLocator {

	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> void register(Class<T> type, T instance) {
		// A second registration for the same type replaces the first. ConcurrentHashMap throws on
		// a null instance.
		services.put(type, instance);
	}

	/** Returns the registered instance, or null when none is registered. */
	public static <T> T get(Class<T> type) {
		return type.cast(services.get(type));
	}
}
