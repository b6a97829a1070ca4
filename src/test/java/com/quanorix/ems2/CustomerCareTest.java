package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.nativeapi.common.SecurityModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.Channel;
import unnamed.Command;
import unnamed.CommandDispatcher;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;
import unnamed.SupportForm;

/**
 * Each test starts its own loopback server and points the support setting at it, so requests()
 * sees only that test's traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCareTest {

	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private LoopbackServer server;

	@Before
	public void startServer() throws IOException {
		server = new LoopbackServer();
		support(LoopbackServer.SUPPORT);
		// The password-reset test expects this device ID, encrypted, inside the reset code.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void support(String path) {
		SettingsRegistry.set(SettingKey.supportServer, server.getAddress() + path);
	}

	private List<String> requests() {
		List<String> requests = new ArrayList<String>();
		for (byte[] body : server.getReceived(LoopbackServer.SUPPORT)) {
			requests.add(new String(body));
		}
		return requests;
	}

	private static SupportForm form() {
		SupportForm form = new SupportForm();
		form.setFirstName("Jana");
		form.setEmail("jana@example.test");
		form.setCaseType("Technical issue");
		form.setIssueType("Updates");
		form.setDescription("The update <stops>");
		return form;
	}

	private static void send(CmdCode code, Object argument) {
		CommandDispatcher.sendCommandWithData(ModuleAddress.CUSTOMER_CARE, code, argument);
		TestTasks.settle();
	}

	/**
	 * A null active network reads as offline. The connectivity broadcast lets listeners react to
	 * the change before the test settles.
	 */
	private void network(boolean connected) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTasks.settle();
	}

	/**
	 * Null when nothing has been posted, otherwise the text of the notification with ID 110.
	 */
	private String notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).size() == 0 ? null : shadowOf(shadowOf(manager).getNotification(110)).getContentText().toString();
	}

	@Test
	public void supportRequestReachesTheServerAndABackgroundOneIsSentWhenTheNetworkIsBack() {
		send(CmdCode.CUSTOMER_CARE_SEND_REQUEST, form());
		String xml = requests().get(0);
		// The description's angle brackets must arrive escaped, and the subject repeats the issue
		// type.
		for (String node : new String[]{"CASETYPE\" VALUE=\"Technical issue", "CASEISSUE\" VALUE=\"Updates", "SUBJECT\" VALUE=\"Updates",
				"DESCRIPTION\" VALUE=\"The update &lt;stops&gt;", "MAIL\" VALUE=\"jana@example.test", "FIRSTNAME\" VALUE=\"Jana"}) {
			assertTrue(node, xml.contains("<NODE NAME=\"" + node + "\""));
		}
		assertTrue(xml.contains("PRODUCTNAME\" VALUE=\"EMS Mobile Security for Android"));
		assertEquals(app.getString(R.string.customer_care_success), ShadowToast.getTextOfLatestToast());
		assertNull(notification());

		network(false);
		// Cleared so the final null check proves the background send shows no toast.
		ShadowToast.reset();
		send(CmdCode.CUSTOMER_CARE_SEND_BACKGROUND_REQUEST, form());
		// While offline the background request is held back: the server still has one request
		// until the network returns.
		assertEquals(1, requests().size());
		network(true);
		assertEquals(2, requests().size());
		assertEquals(app.getString(R.string.notification_customer_care_support_request), notification());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestTellsTheUserAndEndsTheBackgroundSend() {
		support("/gone");
		send(CmdCode.CUSTOMER_CARE_SEND_BACKGROUND_REQUEST, form());
		assertEquals(app.getString(R.string.customer_care_request_failed), ShadowToast.getTextOfLatestToast());
		// One failed request reaches the server three times before the user is told.
		assertEquals(3, server.getReceived("/gone").size());

		support(LoopbackServer.SUPPORT);
		send(CmdCode.CUSTOMER_CARE_SEND_REQUEST, form());
		assertEquals(app.getString(R.string.customer_care_success), ShadowToast.getTextOfLatestToast());
		assertNull(notification());
		// An argument that is not a SupportForm sends nothing, so the count stays at the one
		// successful request.
		send(CmdCode.CUSTOMER_CARE_SEND_REQUEST, "not a form");
		assertEquals(1, requests().size());
	}

	@Test
	public void passwordResetCarriesTheResetCodeAndAnswersTheScreen() {
		SettingsRegistry.set(SettingKey.contactEmail, "jana@example.test");
		final List<Object> answers = new ArrayList<Object>();
		Channel screen = new Channel(reply -> answers.add(reply.getData()));
		Command reset = new Command(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_PASSWORD_RESET_REQUEST);
		screen.sendCommand(reset);
		TestTasks.settle();
		String xml = requests().get(0);
		assertTrue(xml.contains("code:" + SecurityModule.encryptString("356938035643809") + "\""));
		assertTrue(xml.contains("CASETYPE\" VALUE=\"SPforgotten\""));
		assertTrue(xml.contains("MAIL\" VALUE=\"jana@example.test\""));

		support("/gone");
		screen.sendCommand(reset);
		TestTasks.settle();
		network(false);
		screen.sendCommand(reset);
		TestTasks.settle();
		// There is one answer per reset: sent, failed against the gone path, and offline. The
		// offline reset sends nothing, so the gone path still holds only the failed reset's three
		// tries.
		assertEquals(Arrays.asList(true, false, false), answers);
		assertEquals(3, server.getReceived("/gone").size());
	}
}
