package unnamed;

/**
 * An installed application as InstalledAppsDatabase stores it.
 */
public class InstalledApp {
	private final String appName;
	private final String fileName;
	private final String packageName;
	/**
	 * Flags and both categories are stored as given; this class does not interpret them.
	 */
	private final int flags;
	private final int permissionCategory;
	/**
	 * The only mutable field; it stays 0 until setUnresolvedPermissionCategory is called.
	 */
	private int unresolvedPermissionCategory;

	public InstalledApp(String appName, String fileName, String packageName, int flags, int permissionCategory) {
		this.appName = appName;
		this.fileName = fileName;
		this.packageName = packageName;
		this.flags = flags;
		this.permissionCategory = permissionCategory;
	}

	public String getAppName() {
		return appName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getFlags() {
		return flags;
	}

	public int getPermissionCategory() {
		return permissionCategory;
	}

	public int getUnresolvedPermissionCategory() {
		return unresolvedPermissionCategory;
	}

	public void setUnresolvedPermissionCategory(int unresolvedPermissionCategory) {
		this.unresolvedPermissionCategory = unresolvedPermissionCategory;
	}
}
