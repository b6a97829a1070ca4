package unnamed;

/**
 * The screen the cancel-subscription menu item opens.
 */
public class CancelSubscriptionScreen extends ScreenActivity {

	@Override
	protected Class<?> getPageClass() {
		return MenuItemPage.class;
	}
}
