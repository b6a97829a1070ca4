package unnamed;

/**
 * The screen the trial-activation menu item opens.
 */
public class TrialActivationScreen extends ScreenActivity {

	@Override
	protected Class<?> getPageClass() {
		return MenuItemPage.class;
	}
}
