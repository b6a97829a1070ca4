package unnamed;

/**
 * The screen the web-renew-licence menu item opens.
 */
public class WebRenewLicenseScreen extends ScreenActivity {

	@Override
	protected Class<?> getPageClass() {
		return MenuItemPage.class;
	}
}
