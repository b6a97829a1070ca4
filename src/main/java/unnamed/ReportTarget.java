/*
 * Pairs a report path with its ReportType and checks for or deletes whatever is at that path
 * through FileUtils.
 */
package unnamed;

/**
 * Holds report path and type of target. Suitable for retrieving file paths of reports and their cleaning.
 */
public class ReportTarget {

	private final String name;
	private final ReportType type;

	public ReportTarget(String name, ReportType type) {
		this.name = name;
		this.type = type;
	}

	public ReportType getType() {
		return type;
	}

	public String getTypeKey() {
		// The enum's string key, for example DAILY_STATS gives "daily_statistics".
		return getType().getValue();
	}

	public String getName() {
		return name;
	}

	public boolean isPresent() {
		return FileUtils.fileExists(getName());
	}

	public void clear() {
		// Deletion goes through FileUtils.deleteDirectoryPath on the stored name.
		FileUtils.deleteDirectoryPath(getName());
	}

	public static enum ReportType {
		UNSPECIFIED(""),
		EVENTS("events"),
		DAILY_STATS("daily_statistics"),
		EXCEPTIONS("exceptions"),
		MUNI_EXPERIMENT("muni_experiment"),
		MUNI_EXPERIMENT_2("muni_experiment_2"),
		MUNI_QUESTIONNAIRE("muni_questionnaire");

		private final String value;

		ReportType(final String text) {
			this.value = text;
		}

		public String getValue() {
			return value;
		}
	}
}
