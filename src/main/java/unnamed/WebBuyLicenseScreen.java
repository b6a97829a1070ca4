package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the web-buy-licence menu item opens: it opens the shop's page for buying a licence.
 */
public class WebBuyLicenseScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Launcher.openUrl(SettingsRegistry.get(SettingKey.webBuyLicenseUrl));
		// Finishes at once, so the screen never shows content of its own.
		finish();
	}
}
