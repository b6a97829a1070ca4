package unnamed;

/**
 * Tells whether the one using the app has a given access level; the level is kept in the
 * settings, a plain user's by default.
 */
public class PermissionChecker {
	private static final SettingKey<AccessLevel> ACCESS_LEVEL = new SettingKey<AccessLevel>("accessLevel", AccessLevel.class, AccessLevel.USER);

	public static boolean hasAccess(AccessLevel level) {
		return ServiceLocator.get(SettingsManager.class).getEnumSetting(ACCESS_LEVEL).compareTo(level) >= 0;
	}
}
