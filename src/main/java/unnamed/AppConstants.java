/*
 * Shared constants: help page names under an asset base path, a file extension, MIME type and
 * encoding strings, time-unit conversions derived from each other, small counts and punctuation
 * strings. Interface fields are implicitly public static final, so code can use them by name
 * without creating anything.
 */
package unnamed;

import java.io.File;

public interface AppConstants
{
	String UNDERSCORE = "_";
	String MIME_TYPE_HTML = "text/html";
	String ENCODING_UTF8 = "utf-8";

	String EXTENSION_HTM = ".htm";

	/**
	 * Base URL inside the Android asset folder where the help pages live.
	 */
	String HELP_ASSET_PATH = "file:///android_asset/help/";
	String HELP_ACTIVATION = "help_activation";
	String HELP_ANTIPHISHING = "help_antiphishing";
	String HELP_ANTISPAM = "help_antispam";
	String HELP_ANTISPAM_HISTORY = "help_antispam_history";
	String HELP_ANTISPAM_RULES = "help_antispam_rules";
	String HELP_ANTISPAM_RULES_ADD = "help_antispam_rules_add";
	String HELP_ANTITHEFT = "help_antitheft";
	String HELP_ANTITHEFT_CONTACT_DETAILS = "help_antitheft_contactdetails";
	String HELP_ANTITHEFT_SIMGUARD = "help_antitheft_simguard";
	String HELP_ANTITHEFT_SIMGUARD_ADD = "help_antitheft_simguard_add";
	String HELP_ANTITHEFT_SMS_COMMANDS = "help_antitheft_smscommands";
	String HELP_ANTITHEFT_TRUSTED_FRIENDS = "help_antitheft_trustedfriends";
	String HELP_ANTITHEFT_TRUSTED_FRIENDS_ADD = "help_antitheft_trustedfriends_add";
	String HELP_ANTIVIRUS = "help_antivirus";
	String HELP_ANTIVIRUS_ADVANCED = "help_antivirus_advanced";
	String HELP_ANTIVIRUS_QUARANTINE = "help_antivirus_quarantine";
	String HELP_ANTIVIRUS_SCANLOGS = "help_antivirus_scanlogs";
	String HELP_CUSTOMER_CARE = "help_customer_care";
	String HELP_INDEX = "help_index";
	String HELP_SECURITY_AUDIT = "help_security_audit";
	int ONE_THOUSAND = 1000;
	String HELP_SECURITY_AUDIT_DEVICE_MONITORING = "help_security_audit_devicemonitoring";
	String HELP_SECURITY_AUDIT_APPLICATION_AUDIT = "help_security_audit_applicationaudit";
	String HELP_SETTINGS = "help_settings";
	String HELP_SETTINGS_PASSWORD = "help_settings_password";
	String HELP_ANTIVIRUS_AUTOMATIC_SCANS = "help_antivirus_automatic_scans";
	String HELP_ANTIVIRUS_IGNORED_THREATS = "help_antivirus_ignored_threats";
	String HELP_ANTIPHISHING_HISTORY = "help_antiphishing_history";
	String HELP_ANTITHEFT_MYESET = "help_antitheft_myeset";
	String HELP_ANTITHEFT_OPTIMIZATION = "help_antitheft_optimization";

	String EULA = "eula";

	String PRODUCT_ID = "1000103";


	String EMPTY_IMEI = "000000000000000";
	String SEMICOLON = ";";

	// Time units
	int HOURS_PER_DAY = 24;
	int MILLIS_PER_SECOND = 1000;
	/**
	 * 1000 * 60 = 60,000 ms per minute.
	 */
	int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
	int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
	/**
	 * 3,600,000 ms per hour times 24 gives 86,400,000 ms per day.
	 */
	int MILLIS_PER_DAY = MILLIS_PER_HOUR * HOURS_PER_DAY;
	/**
	 * 604,800,000 ms per week still fits in an int (maximum about 2.147 billion), but four weeks
	 * or more overflow it, so multiply in long arithmetic when scaling these values.
	 */
	int MILLIS_PER_WEEK = MILLIS_PER_DAY * 7;
	int SECONDS_PER_MINUTE = 60;
	int MINUTES_PER_DAY = 24 * 60;
	/**
	 * 60 seconds times 1,440 minutes gives 86,400 seconds per day.
	 */
	int SECONDS_PER_DAY = 60 * MINUTES_PER_DAY;
	/**
	 * 720 minutes, half of MINUTES_PER_DAY.
	 */
	int HALF_DAY_MINUTES = 12 * 60;
	int DAYS_PER_WEEK = 7;

	int COUNT_TWO = 2;
	int COUNT_FIVE = 5;
	int COUNT_NINETY = 90;
	int ONE_THOUSAND_ALT = 1000;
	int COUNT_FOUR_HUNDRED = 400;
	int COUNT_333 = 333;

	// String constants
	String EMPTY = "";
	String SPACE = " ";
	String NEWLINE = "\n";
	String COLON = ":";
	String DOT = ".";
	String COMMA = ",";
	String SEMICOLON_ALT = ";";
	String AMPERSAND = "&";




	/**
	 * File.separator depends on the platform and is read when the interface is initialized, so
	 * this is not a compile-time constant like the string literals above.
	 */
	String FILE_SEPARATOR = File.separator;
	String FILE_SEPARATOR_ALT = File.separator;
}
