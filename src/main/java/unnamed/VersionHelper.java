package unnamed;

/**
 * The version check's request and answer, and the comparison of versions.
 */
public class VersionHelper {

	/** The request to the version server (the app's own facts when no settings are given). */
	public static String buildRequest(VersionSettings settings) {
		// Null settings fall back to a new VersionSettings.
		VersionSettings request = settings != null ? settings : new VersionSettings();
		XmlDocumentWriter writer = new XmlDocumentWriter();
		writer.startTag("VERSIONCHECK");
		writer.writeString("PRODUCT", request.product);
		writer.writeString("VERSION", request.version);
		writer.writeString("LANGUAGE", request.language);
		writer.endAllTags();
		return writer.toString();
	}

	/** The version the answer offers (its VERSION, SIZE and URL); null when the answer did not parse or lacks them. */
	public static VersionInfo parseVersionInfo(XmlSettingsReader xml) {
		String version = xml.getString("VERSION");
		String url = xml.getString("URL");
		// SIZE falls back to 0 when absent; a missing VERSION or URL gives null.
		return xml.isFailed() || version == null || url == null ? null : new VersionInfo(version, xml.getLong("SIZE", 0L), url);
	}

	/** Compares dotted versions part by part, as numbers (a missing part counts as 0). */
	public static VersionComparison compareVersions(String current, String offered) {
		String[] installed = current.split("\\.");
		String[] other = offered.split("\\.");
		// Runs to the longer list: 1.2 vs 1.2.0 is SAME_VERSION, and 1.2 vs 1.2.1 is
		// NEW_VERSION_AVAILABLE.
		for (int i = 0; i < Math.max(installed.length, other.length); i++) {
			int a = getPart(installed, i);
			int b = getPart(other, i);
			if (a != b) {
				// The first part that differs decides: 1.10 vs 1.9 gives OLDER_VERSION, as 10 > 9.
				return b > a ? VersionComparison.NEW_VERSION_AVAILABLE : VersionComparison.OLDER_VERSION;
			}
		}
		return VersionComparison.SAME_VERSION;
	}

	private static int getPart(String[] parts, int index) {
		// A part that is not a number counts as 0, so 1.beta equals 1.0.
		return index < parts.length && StringUtils.isNumber(parts[index]) ? Integer.parseInt(parts[index]) : 0;
	}
}
