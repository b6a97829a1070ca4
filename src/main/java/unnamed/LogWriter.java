package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quanorix.ems2.core.EmsApplication;

/**
 * Where the log lines go: android's log, under the name of the process that wrote them.
 */
public class LogWriter {

	private static String tag = "ems";

	public static void init() {
		String processName = ProcessInfo.getProcessName();
		// An empty process name keeps the default tag.
		if (processName.length() > 0) {
			tag = processName;
		}
	}

	public static void write(int flags, String line) {
		if (line != null) {
			// Error wins over warning; any other flags log at INFO.
			Log.println((flags & LogFlags.FLAG_ERROR) != 0 ? Log.ERROR : (flags & LogFlags.FLAG_WARNING) != 0 ? Log.WARN : Log.INFO, tag, line);
		}
	}

	/**
	 * Opens the address outside the app, in the viewer the system has for it.
	 */
	public static void openExternal(Uri uri) {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
		ServiceLocator.get(EmsApplication.class).startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
