package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the web-renew-licence menu item opens: it opens the shop's page for renewing the licence.
 */
public class WebRenewLicenseScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Launcher.openUrl(SettingsRegistry.get(SettingKey.webRenewLicenseUrl));
		// Finishes at once, so the screen never shows content of its own.
		finish();
	}
}
