package unnamed;

/**
 * The screen the up-activation menu item opens.
 */
public class UpActivationScreen extends ScreenActivity {

	/** The username/password step; Submit sends the login request. */
	public static class LoginPage extends ActivationRequestPage {

		public LoginPage() {
			super(new ActivationPage());
		}

		@Override
		protected String buildRequest() {
			// Username and password come from the ActivationPage step.
			ActivationPage step = (ActivationPage) getController();
			return ActivationRequests.buildLoginRequest(step.getUsername(), step.getPassword(), Licensing.LicenseType.PREMIUM);
		}
	}

	@Override
	protected Class<?> getPageClass() {
		// The page this screen shows.
		return LoginPage.class;
	}
}
