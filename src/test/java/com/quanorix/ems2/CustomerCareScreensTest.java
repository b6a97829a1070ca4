package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.CustomerCareFormPage;
import unnamed.CustomerCareKbPage;
import unnamed.CustomerCarePhoneSupportPage;
import unnamed.LauncherScreen;
import unnamed.ScreenActivity;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;

/**
 * The customer care screens: the care page and its items, the support form, the knowledge base
 * and the support line, through the app as it starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCareScreensTest {

	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private LoopbackServer server;

	@Before
	public void startServer() throws IOException {
		// Each test gets its own server, stopped after the test, so received() holds only that
		// test's bodies.
		server = new LoopbackServer();
		SettingsRegistry.set(SettingKey.supportServer, server.getAddress() + LoopbackServer.SUPPORT);
		// The form attaches this file when the log box is checked. The tests expect its text to
		// arrive as a body of its own.
		Files.write(new File(app.getFilesDir(), "app.log").toPath(), "log line".getBytes());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean submitEnabled(ScreenActivity screen) {
		// Submit lives in the options menu, so its enabled state is read from the menu item.
		return ScreensTest.menu(screen).findItem(R.id.submit_button).isEnabled();
	}

	private static List<String> rows(Spinner spinner) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			rows.add(String.valueOf(spinner.getItemAtPosition(i)));
		}
		return rows;
	}

	/** The user picks the row at this position. */
	private static void pick(ScreenActivity screen, int spinnerId, int position) {
		((Spinner) screen.findViewById(spinnerId)).setSelection(position);
		// Idles so that the selection listener has run before the next step reads the form.
		idle();
	}

	private static String text(ScreenActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The username field is set as well, even where the form hides it. Type row 1 with issue row 2
	 * makes a case that submit accepts.
	 */
	private static void fill(ScreenActivity form) {
		for (int id : new int[]{R.id.customer_care_username, R.id.customer_care_firstname, R.id.customer_care_lastname, R.id.customer_care_email}) {
			((TextView) form.findViewById(id)).setText("Jana");
		}
		((TextView) form.findViewById(R.id.customer_care_description)).setText("The update stops");
		((CheckBox) form.findViewById(R.id.customer_care_applicationLog)).setChecked(true);
		// The case type goes first: the issue spinner gets its rows and is enabled only after a
		// type is picked.
		pick(form, R.id.case_type_spinner, 1);
		pick(form, R.id.case_issue_spinner, 2);
	}

	private List<String> received() {
		List<String> bodies = new ArrayList<String>();
		// Bodies posted to the support path, in arrival order. The form's XML comes first and the
		// log arrives as a separate body.
		for (byte[] body : server.getReceived(LoopbackServer.SUPPORT)) {
			bodies.add(new String(body));
		}
		return bodies;
	}

	private void network(boolean connected) {
		// A null active network means offline. The connectivity broadcast lets the app notice the
		// change, and settle runs what it started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTasks.settle();
	}

	@Test
	public void careTileListsTheItemsThatOpenTheirPagesAndPremiumOnesOnlyWithPremium() {
		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		((ViewGroup) launcher.findViewById(R.id.tiles)).getChildAt(1).performClick();
		ScreenActivity care = Robolectric.buildActivity(ScreenActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("Customer care", care.getTitle().toString());
		ViewGroup items = (ViewGroup) care.findViewById(R.id.care_items);
		// In order, the three items open the knowledge base, the form and the support line.
		assertEquals(3, items.getChildCount());
		assertEquals("Call the support line", ((TextView) items.getChildAt(2)).getText().toString());

		items.getChildAt(1).performClick();
		idle();
		assertNotNull(care.findViewById(R.id.customer_care_firstname));
		care.onBackPressed();
		idle();

		// The knowledge base opens outside the app and the care page is back.
		((ViewGroup) care.findViewById(R.id.care_items)).getChildAt(0).performClick();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		items = (ViewGroup) care.findViewById(R.id.care_items);
		assertNotNull(items);

		// The support line needs the premium licence, which the app does not hold.
		items.getChildAt(2).performClick();
		idle();
		assertEquals("PremiumPurchasePage", ((PageFragment) care.getSupportFragmentManager().findFragmentById(R.id.page_container)).getPageName());
		// Without premium, no call is started. The purchase page is shown instead.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void formTakesTheLicenceNameAndSavedEmailKeepsItsStateAndSubmitsWhenFilled() {
		SettingsRegistry.set(SettingKey.LICENSE_USERNAME, "user-1");
		SettingsRegistry.set(SettingKey.contactEmail, "jana@example.test");
		ActivityController<ScreenActivity> controller = ScreensTest.screen(CustomerCareFormPage.class);
		ScreenActivity form = controller.get();
		// With a licence user name set, the username field is hidden and the name is taken from
		// the licence.
		assertEquals(View.GONE, form.findViewById(R.id.customer_care_username).getVisibility());
		assertEquals("jana@example.test", text(form, R.id.customer_care_email));
		Spinner issue = (Spinner) form.findViewById(R.id.case_issue_spinner);
		assertEquals(Arrays.asList("Select one", "Technical issue", "Licence and purchase"),
				rows((Spinner) form.findViewById(R.id.case_type_spinner)));
		assertFalse(issue.isEnabled());

		((TextView) form.findViewById(R.id.customer_care_firstname)).setText("Jana");
		((TextView) form.findViewById(R.id.customer_care_lastname)).setText("Nova");
		((TextView) form.findViewById(R.id.customer_care_description)).setText("The update stops");
		((CheckBox) form.findViewById(R.id.customer_care_applicationLog)).setChecked(true);
		pick(form, R.id.case_type_spinner, 1);
		assertTrue(issue.isEnabled());
		assertEquals(Arrays.asList("Select one", "Installation", "Updates", "Other"), rows(issue));
		// Row 0 of the issue spinner does not count as a choice, so a case type alone leaves
		// submit disabled.
		assertFalse(submitEnabled(form));
		pick(form, R.id.case_issue_spinner, 2);
		assertTrue(submitEnabled(form));

		// Another case type has other issues: the issue is asked for again.
		pick(form, R.id.case_type_spinner, 2);
		assertEquals(Arrays.asList("Select one", "Activation", "Other"), rows(issue));
		assertFalse(submitEnabled(form));
		pick(form, R.id.case_type_spinner, 1);
		pick(form, R.id.case_issue_spinner, 2);

		// Recreating the screen must keep the typed text, the selection and the enabled submit.
		controller.recreate();
		idle();
		form = controller.get();
		assertEquals("Nova", text(form, R.id.customer_care_lastname));
		assertEquals(2, ((Spinner) form.findViewById(R.id.case_issue_spinner)).getSelectedItemPosition());
		assertTrue(submitEnabled(form));

		shadowOf(form).clickMenuItem(R.id.submit_button);
		TestTasks.settle();
		assertTrue(form.isFinishing());
		List<String> received = received();
		// The user name comes from the licence and the mail from the saved setting. The type and
		// issue are sent as row texts, not positions.
		for (String node : new String[]{"USERNAME\" VALUE=\"user-1", "MAIL\" VALUE=\"jana@example.test", "CASETYPE\" VALUE=\"Technical issue",
				"CASEISSUE\" VALUE=\"Updates", "DESCRIPTION\" VALUE=\"The update stops"}) {
			assertTrue(node, received.get(0).contains("<NODE NAME=\"" + node + "\""));
		}
		assertTrue(received.contains("log line"));
	}

	@Test
	public void offlineSubmitShowsTheErrorWhoseSendQueuesTheWholeRequestAndCancelCloses() {
		network(false);
		ScreenActivity form = ScreensTest.screen(CustomerCareFormPage.class).get();
		fill(form);
		shadowOf(form).clickMenuItem(R.id.submit_button);
		idle();
		// Offline, submit keeps the form open and shows the connection dialog.
		assertFalse(form.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.customer_care_connection_problem), shadowOf(dialog).getMessage().toString());
		dialog.findViewById(R.id.send_button).performClick();
		TestTasks.settle();
		assertFalse(dialog.isShowing());
		assertTrue(form.isFinishing());
		// Send closes the dialog and the form, but nothing reaches the server while offline.
		assertEquals(0, received().size());
		// Reconnecting sends the queued request whole: the form and the log.
		network(true);
		assertTrue(received().get(0).contains("CASEISSUE\" VALUE=\"Updates"));
		assertTrue(received().contains("log line"));

		form = ScreensTest.screen(CustomerCareFormPage.class).get();
		shadowOf(form).clickMenuItem(R.id.cancel_button);
		idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void knowledgeBaseOpensItsLinkAndTheSupportLineIsDialledThenBothClose() {
		// This page only opens its link and finishes at once.
		ScreenActivity kb = ScreensTest.screen(CustomerCareKbPage.class).get();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://support.vendor.example/kb"), link.getData());
		assertTrue(kb.isFinishing());

		// This page only dials the support line and finishes at once.
		ScreenActivity phone = ScreensTest.screen(CustomerCarePhoneSupportPage.class).get();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+15550100"), call.getData());
		assertTrue(phone.isFinishing());
	}
}
