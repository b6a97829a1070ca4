package unnamed;

/**
 * The screen the trial-activation menu item opens.
 */
public class TrialActivationScreen extends ScreenActivity {

	/** The trial menu item; Submit asks for the trial licence with the licence request. */
	public static class TrialPage extends ActivationRequestPage {

		public TrialPage() {
			super(new MenuItemPage());
		}

		@Override
		protected String buildRequest() {
			// Asks for a PREMIUM licence with the stored contact email and country code.
			return ActivationRequests.buildLicenseRequest(SettingsRegistry.get(SettingKey.contactEmail),
					SettingsRegistry.get(SettingKey.COUNTRY_CODE), Licensing.LicenseType.PREMIUM);
		}
	}

	@Override
	protected Class<?> getPageClass() {
		// The page this screen shows.
		return TrialPage.class;
	}
}
