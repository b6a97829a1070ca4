/*
 * Asks the package manager to free storage by finding its hidden freeStorageAndNotify method
 * through reflection and calling it; any exception is caught and only logged at info level.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.quanorix.ems2.core.EmsApplication;

import java.lang.reflect.Method;

/**
 * Uvolni cache aplikaci zavolanim skryte metody freeStorageAndNotify package manageru pres reflexi.
 */
public class AppsCacheCleaner {

	public static void clearAppsCache() {
		try {
			PackageManager pm = ServiceLocator.get(EmsApplication.class).getPackageManager();
			// getDeclaredMethods sees only methods declared on the runtime class itself; if none
			// has the name, nothing is called and nothing is logged.
			Method[] methods = pm.getClass().getDeclaredMethods();
			for (Method m : methods) {
				if (m.getName().equals("freeStorageAndNotify")) {
					// Long.MAX_VALUE is passed as the amount with null as the second argument; a
					// wrong argument count or type throws and ends in the catch below.
					m.invoke(pm, Long.MAX_VALUE, null);
					break;
				}
			}
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_INFO, AppsCacheCleaner.class, new Object[]{"clearAppsCache() - invocation of freeStorageAndNotify was not successful."});
		}
	}
}
