package unnamed;

/**
 * The screen the web-buy-licence menu item opens.
 */
public class WebBuyLicenseScreen extends ScreenActivity {

	@Override
	protected Class<?> getPageClass() {
		return MenuItemPage.class;
	}
}
