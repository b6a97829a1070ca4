package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.quanorix.ems2.core.EmsApplication;

/**
 * Tells which of the app's processes this is.
 */
public class ProcessInfo {

	/** The name of this process; an empty string when the system does not list it. */
	public static String getProcessName() {
		Context context = ServiceLocator.get(EmsApplication.class);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The system may give null instead of a list; that ends in the empty name.
		if (manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
				// Matched by pid, since only the pid is certain to identify this process.
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return "";
	}
}
