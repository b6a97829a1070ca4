package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.quanorix.ems2.common.RemoteChannel;
import com.quanorix.ems2.common.RemoteCmdCode;
import com.quanorix.ems2.common.RemoteModuleAddress;
import com.quanorix.ems2.common.RemoteReplyCmdCode;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.core.broadcast.PackageMonitorReceiver;
import com.quanorix.ems2.core.remote.RemoteChannelFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMessenger;

import unnamed.CommandBus;
import unnamed.InstalledApp;
import unnamed.InstalledAppsDatabase;
import unnamed.RemoteCommandRouter;
import unnamed.Reply;
import unnamed.ServiceLocator;

/** The package monitor's channel to the main app, and the remote channel's rules. */
@RunWith(RobolectricTestRunner.class)
public class RemoteChannelTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<String>();
	private final RemoteChannel.ClientListener listener = new RemoteChannel.ClientListener() {
		@Override public void onChannelOpened(RemoteChannel channel) {
			heard.add("opened");
		}

		@Override public void onReplyReceived(RemoteReplyCmdCode replyCmdCode, Object replyData) {
			heard.add(replyCmdCode + "=" + replyData);
		}
	};

	@Before
	public void forgetTheServiceOfTheLastTest() {
		// The service is held statically; clearing it makes each test bind afresh, which the first
		// test needs in order to see the receiver wait for the bind.
		RemoteChannelFactory.m_remoteService = null;
	}

	/**
	 * Binding, opening a channel and delivering messages all run as queued main-thread work.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installedAndRemovedPackagesReachThePackageMonitorModuleThroughTheService() {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Game";
		game.applicationInfo.sourceDir = "/data/app/game.apk";
		shadowOf(app.getPackageManager()).installPackage(game);

		// Robolectric registers manifest receivers without their data filters: the manifest is asked
		// which receiver takes the broadcast, and a new one gets it, as Android does. It waits 5 s for
		// the service to bind, which it does on the main thread once onReceive has returned; the
		// queued channel then opens and sends.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// The receiver is called directly below, so this checks that the manifest routes the
		// broadcast to it.
		assertEquals(PackageMonitorReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
		new PackageMonitorReceiver().onReceive(app, added);
		idle();
		InstalledApp saved = InstalledAppsDatabase.create().findByPackageName("com.example.game");
		assertEquals("Game", saved.getAppName());
		assertEquals("/data/app/game.apk", saved.getFileName());
		// The channel closes once it has sent, so its last message is the close.
		assertEquals(RemoteChannel.CLOSE_CHANNEL, ShadowMessenger.getLastMessageSent().what);

		// Bound now: the next channel opens within onReceive.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"));
		assertEquals(PackageMonitorReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
		new PackageMonitorReceiver().onReceive(app, removed);
		idle();
		assertNull(InstalledAppsDatabase.create().findByPackageName("com.example.game"));
		assertEquals(RemoteChannel.CLOSE_CHANNEL, ShadowMessenger.getLastMessageSent().what);
	}

	@Test
	public void sendRefusesOtherDataFailsOnADeadChannelAndReconnects() {
		RemoteChannel channel = RemoteChannelFactory.openNewChannel(app, listener);
		idle();
		assertTrue(channel.isAlive());
		// Data must match the code: an int is refused both as package data and as the URL check
		// result, which takes a boolean.
		assertFalse(channel.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_INSTALLED, 5));
		assertFalse(channel.send(RemoteReplyCmdCode.BROWSER_CHECK_URL_RESULT, 5));
		assertTrue(channel.send(RemoteReplyCmdCode.BROWSER_CHECK_URL_RESULT, true));

		channel.close();
		assertFalse(channel.isAlive());
		// After close, a reply is not sent and does not reopen the channel; a command reopens it
		// (a second "opened") though this send still fails.
		assertFalse(channel.send(RemoteReplyCmdCode.BROWSER_CHECK_URL_RESULT, "no reconnect"));
		assertEquals("[opened]", heard.toString());
		assertFalse(channel.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_REMOVED, "com.example.game"));
		assertEquals("[opened, opened]", heard.toString());
		assertTrue(channel.isAlive());

		// With auto-reconnect off, a command on a closed channel fails and opens nothing.
		channel.setAutoReconnect(false);
		channel.close();
		assertFalse(channel.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_REMOVED, "com.example.game"));
		assertEquals("[opened, opened]", heard.toString());
	}

	@Test
	public void commandsGoOnlyToMappedModulesAndRepliesBackByTheirMapping() {
		// No service here: client and router are wired to each other's messengers directly.
		RemoteChannel client = new RemoteChannel(null, listener, app);
		RemoteCommandRouter router = new RemoteCommandRouter(app, client.getLocalMessenger());
		client.setRemoteMessenger(router.getLocalMessenger());

		// All three sends are accepted, but the router passes on only the package monitor's
		// removal; the other two pairs are dropped.
		assertTrue(client.send(RemoteModuleAddress.PARENTAL_WEB_FILTERING, RemoteCmdCode.PACKAGE_REMOVED, "com.a"));
		assertTrue(client.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.BROWSER_CHECK_URL, "http://a"));
		assertTrue(client.send(RemoteModuleAddress.PACKAGE_MONITOR, RemoteCmdCode.PACKAGE_REMOVED, "com.a"));
		idle();
		assertTrue(ServiceLocator.get(CommandBus.class).getStatistics().contains("PACKAGE_REMOVED: 1\n"));

		// A reply with no remote mapping is dropped; the check result reaches the listener under
		// its mapped code.
		router.onReplyReceived(new Reply(ReplyCmdCode.CONTACT_SELECTED, "x"));
		router.onReplyReceived(new Reply(ReplyCmdCode.ANTIPHISHING_CHECK_URL_RESULT, true));
		idle();
		assertEquals("[ANTIPHISHING_CHECK_URL_RESULT=true]", heard.toString());

		client.close();
		idle();
		// Once closed, the client hears nothing more, late replies included.
		router.onReplyReceived(new Reply(ReplyCmdCode.BROWSER_CHECK_URL_RESULT, "late"));
		idle();
		assertEquals(1, heard.size());
	}
}
