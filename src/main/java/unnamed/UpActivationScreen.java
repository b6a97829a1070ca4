package unnamed;

/**
 * The screen the up-activation menu item opens.
 */
public class UpActivationScreen extends ScreenActivity {

	@Override
	protected Class<?> getPageClass() {
		return ActivationPage.class;
	}
}
