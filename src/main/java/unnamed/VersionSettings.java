package unnamed;

/**
 * What the version request tells the version server of this app: its package, version and language.
 */
public class VersionSettings {

	/**
	 * Each field is read once, when the settings object is built.
	 */
	public String product = PackageInfo.getPackageName();

	public String version = PackageInfo.getVersionName();

	public String language = DeviceInfo.getLocaleCode();
}
