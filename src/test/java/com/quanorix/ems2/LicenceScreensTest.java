package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import loopback.LoopbackServer;
import unnamed.ActivationRequests;
import unnamed.CancelSubscriptionMenuItem;
import unnamed.CancelSubscriptionScreen;
import unnamed.LauncherScreen;
import unnamed.LicenseStore;
import unnamed.Licensing.LicenseType;
import unnamed.MenuRegistry;
import unnamed.Registrar;
import unnamed.SettingKey;
import unnamed.ProductSettings;
import unnamed.SettingsRegistry;
import unnamed.TrialActivationMenuItem;
import unnamed.TrialActivationScreen;
import unnamed.UpActivationMenuItem;
import unnamed.UpActivationScreen;
import unnamed.WebBuyLicenseMenuItem;
import unnamed.WebBuyLicenseScreen;
import unnamed.WebRenewLicenseMenuItem;
import unnamed.WebRenewLicenseScreen;

/**
 * The licence screens the main menu opens, against the loopback activation server, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LoopbackServer server;

	@Before
	public void startServer() throws IOException {
		// Each test gets a fresh server, so received bodies never carry over between tests.
		server = new LoopbackServer();
		SettingsRegistry.set(SettingKey.activationServer, server.getAddress() + LoopbackServer.ACTIVATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a new launcher on every call, so the captions reflect the menu registry and licence
	 * state at that moment.
	 */
	private List<String> captions() {
		ViewGroup menu = (ViewGroup) Robolectric.buildActivity(LauncherScreen.class).setup().get().findViewById(R.id.menu_items);
		List<String> captions = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			captions.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_item_caption)).getText().toString());
		}
		return captions;
	}

	/** Clicks the launcher's menu item with this caption and starts the screen it opens. */
	private <A extends Activity> A open(Class<A> screen, int captionRes) {
		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		ViewGroup menu = (ViewGroup) launcher.findViewById(R.id.menu_items);
		// The index comes from a second launcher built by captions(), which shows the same items
		// in the same order.
		menu.getChildAt(captions().indexOf(app.getString(captionRes))).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built with the intent the launcher actually started. Idling runs what the
		// screen posted during creation.
		A activity = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Creates the options menu on a fresh RoboMenu so the submit item's enabled state can be read.
	 */
	private static MenuItem submit(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(R.id.submit_button);
	}

	/** Submits and returns what the activation server received and what the screen said. */
	private List<String> send(Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.submit_button);
		TestTasks.settle();
		List<byte[]> received = server.getReceived(LoopbackServer.ACTIVATION);
		// Only the last body counts, since earlier sends in the same test stay in the server's
		// list.
		return Arrays.asList(new String(received.get(received.size() - 1), StandardCharsets.UTF_8), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upActivationSendsTheFilledLoginWhichTheStandInRefusesAndStoresNoLicence() {
		UpActivationScreen screen = open(UpActivationScreen.class, R.string.activation_up_menu_caption);
		((EditText) screen.findViewById(R.id.activation_username)).setText("user-1");
		// Submit stays disabled until both the username and the password are filled.
		assertFalse(submit(screen).isEnabled());
		((EditText) screen.findViewById(R.id.activation_password)).setText("password-1");
		assertTrue(submit(screen).isEnabled());

		assertEquals(Arrays.asList(ActivationRequests.buildLoginRequest("user-1", "password-1", LicenseType.PREMIUM),
				app.getString(R.string.activation_refused)), send(screen));
		// The refusal leaves neither a premium licence nor any licence stored.
		assertFalse(LicenseStore.hasLicense(LicenseType.PREMIUM));
		assertFalse(LicenseStore.isLicensed());

		// an answer other than the refusal, or none, is a failed activation
		SettingsRegistry.set(SettingKey.activationServer, server.getAddress() + "/elsewhere");
		shadowOf(screen).clickMenuItem(R.id.submit_button);
		TestTasks.settle();
		assertEquals(app.getString(R.string.activation_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trialActivationIsRefusedLikewiseWebBuyAndRenewOpenTheirAddressesAndNoSubscriptionIsFound() {
		SettingsRegistry.set(SettingKey.contactEmail, "me@example.test");
		TrialActivationScreen trial = open(TrialActivationScreen.class, R.string.activation_trial_menu_caption);
		assertEquals(app.getString(R.string.activation_trial_menu_description),
				((TextView) trial.findViewById(R.id.menu_item_description)).getText().toString());
		// Trial activation sends the contact e-mail with an empty second field.
		assertEquals(Arrays.asList(ActivationRequests.buildLicenseRequest("me@example.test", "", LicenseType.PREMIUM),
				app.getString(R.string.activation_refused)), send(trial));
		assertFalse(LicenseStore.hasLicense(LicenseType.PREMIUM));

		SettingsRegistry.set(SettingKey.webBuyLicenseUrl, server.getAddress() + "/buy");
		SettingsRegistry.set(SettingKey.webRenewLicenseUrl, server.getAddress() + "/renew");
		// The buy screen finishes at once after starting a VIEW intent on the configured address.
		assertTrue(open(WebBuyLicenseScreen.class, R.string.activation_web_buy_license_menu_caption).isFinishing());
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(Uri.parse(server.getAddress() + "/buy"), shop.getData());
		open(WebRenewLicenseScreen.class, R.string.activation_web_renew_license_menu_caption);
		assertEquals(Uri.parse(server.getAddress() + "/renew"), shadowOf(app).getNextStartedActivity().getData());

		// the billing stand-in knows no store user: there is no subscription to cancel
		open(CancelSubscriptionScreen.class, R.string.activation_cancel_subscription);
		// Settled so the subscription lookup finishes before the toast is read.
		TestTasks.settle();
		assertEquals(app.getString(R.string.activation_no_subscription), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licenceMenuItemsShowByLicenceStateAndHideWhenTheProductSettingsSaySo() {
		// a stored licence that the licence check refuses is no licence in force: the items for a new one stay
		SettingsRegistry.set(SettingKey.LICENSE_TYPE, "PREMIUM");
		SettingsRegistry.set(SettingKey.LICENSE_USERNAME, "EAV-1");
		SettingsRegistry.set(SettingKey.LICENSE_PASSWORD, "key-1");
		String up = app.getString(R.string.activation_up_menu_caption);
		String cancel = app.getString(R.string.activation_cancel_subscription);
		assertEquals(Arrays.asList(up, app.getString(R.string.activation_trial_menu_caption),
				app.getString(R.string.activation_web_buy_license_menu_caption),
				app.getString(R.string.activation_web_renew_license_menu_caption), cancel), captions());

		// the product hides the new-licence menu: its registrars, run again as at start, add only the others
		ReflectionHelpers.<Map<?, ?>>getStaticField(MenuRegistry.class, "items").clear();
		// ProductSettings is a shared singleton. The finally block restores the flag so later
		// tests see the full menu again.
		ProductSettings.getInstance().newLicenseMenuHidden = true;
		try {
			for (Registrar registrar : new Registrar[] {new UpActivationMenuItem(), new TrialActivationMenuItem(),
					new WebBuyLicenseMenuItem(), new WebRenewLicenseMenuItem(), new CancelSubscriptionMenuItem()}) {
				registrar.register();
			}
			assertEquals(Arrays.asList(up, cancel), captions());
		} finally {
			ProductSettings.getInstance().newLicenseMenuHidden = false;
		}
	}
}
