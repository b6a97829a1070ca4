/*
 * Keeps one instance of each enabled DebugMonitor subclass, keyed by its class, and forwards
 * logFor calls to it; calls for classes that are disabled or never registered are dropped
 * silently.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class DebugMonitorRegistry {

	/**
	 * Every class passed to register, even disabled ones and ones that fail to construct, because
	 * it is added before instantiation.
	 */
	private static Set<Class<? extends DebugMonitor>> registeredClasses = new HashSet<Class<? extends DebugMonitor>>();

	/**
	 * Only enabled monitors; getInstances hands out this table's live values view.
	 */
	private static Hashtable<Class<? extends DebugMonitor>, DebugMonitor> instances = new Hashtable<Class<? extends DebugMonitor>, DebugMonitor>();

	public static Collection<DebugMonitor> getInstances() {
		return instances.values();
	}

	/**
	 * Zaregistruje monitor. Instance se uchova, jen pokud je monitor zapnuty
	 * @param clz
	 */
	public static void register(Class<? extends DebugMonitor> clz) {
		try {
			registeredClasses.add(clz);
			// Needs a public no-argument constructor; a failure here is logged and the class gets
			// no instance.
			DebugMonitor monitor = clz.newInstance();
			if(monitor.isEnabled()) {
				instances.put(clz, monitor);
			}
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, DebugMonitorRegistry.class, new Object[]{"${156}", e});
		}
	}

	/**
	 * A null class or one without an enabled instance does nothing.
	 */
	public static void logFor(Class<? extends DebugMonitor> clz, Object... o) {
		if(clz != null) {
			DebugMonitor monitor = instances.get(clz);
			if(monitor != null) {
				monitor.log(o);
			}
		}
	}

}
