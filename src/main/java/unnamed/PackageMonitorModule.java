package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;

/**
 * Keeps InstalledAppsDatabase in step with the packages installed and removed, as the package
 * monitor process reports them.
 */
public class PackageMonitorModule extends BaseModule {

	private final InstalledAppsDatabase database = InstalledAppsDatabase.create();

	@Override public ModuleAddress getAddress() {
		return ModuleAddress.PACKAGE_MONITOR;
	}

	@Override public void handleCommand(Channel sender, Command command) {
		switch (command.getCode()) {
		case PACKAGE_INSTALLED:
			PackageManager packageManager = ServiceLocator.get(EmsApplication.class).getPackageManager();
			try {
				// The argument is the package name in both commands. The lookup reads the system's
				// current record of the package at the time the report is handled.
				ApplicationInfo info = packageManager.getApplicationInfo((String) command.getArgument(), 0);
				database.save(new InstalledApp(packageManager.getApplicationLabel(info).toString(), info.sourceDir, info.packageName, info.flags, 0));
			} catch (PackageManager.NameNotFoundException e) {
				// Removed again before the report came: nothing is installed to keep.
				Logger.log(LogFlags.FLAG_ERROR, PackageMonitorModule.class, "not installed: ", command.getArgument());
			}
			break;
		case PACKAGE_REMOVED:
			// The table and column names must match the ones InstalledAppsDatabase writes;
			// removing a package it never saved deletes nothing.
			database.getDatabase().delete("installed_applications", "PACKAGE_NAME=?", new String[]{(String) command.getArgument()});
			break;
		default:
			break;
		}
		// Every command, handled here or not, goes on to the base module after the database work.
		super.handleCommand(sender, command);
	}
}
