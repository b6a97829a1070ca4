package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.zip.ZipFile;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AnalyticsAction;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AnalyticsTransaction;
import unnamed.BaseModule;
import unnamed.CharonModule;
import unnamed.CloudMaintenanceTask;
import unnamed.Command;
import unnamed.CommandDispatcher;
import unnamed.FileUtils;
import unnamed.GoogleTagsChangedArgs;
import unnamed.Logger;
import unnamed.ModuleErrorReporter;
import unnamed.PageControl;
import unnamed.PageName;
import unnamed.ReportTarget;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * The page name, not the class name, becomes the label of the wizard event checked below.
	 */
	@PageName(name = "Step one")
	static class StepOne {
	}

	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private LoopbackServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private File file(String name, String text) throws IOException {
		File file = new File(app.getFilesDir(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		return file;
	}

	private String read(String name) {
		return FileUtils.readFileText(new File(app.getFilesDir(), name));
	}

	private static boolean charonActive() {
		return (Boolean) CommandDispatcher.sendCommand(ModuleAddress.CHARON, CmdCode.CHARON_IS_ACTIVE).getResult();
	}

	private static void charon(CmdCode code, Object argument) {
		CommandDispatcher.sendCommandWithData(ModuleAddress.CHARON, code, argument);
		// Each command is followed by settling the tasks it starts, so the assertions see their
		// results.
		TestTasks.settle();
	}

	private void wifi() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTasks.settle();
	}

	/**
	 * onStart is not public; it is invoked as the app does at start, and its tasks are then
	 * settled.
	 */
	private static void start(BaseModule module) throws Exception {
		Method onStart = BaseModule.class.getDeclaredMethod("onStart");
		onStart.setAccessible(true);
		onStart.invoke(module);
		TestTasks.settle();
	}

	@Test
	public void reportFilesAddedAndSentReachTheReportServerOverWifi() throws Exception {
		server = new LoopbackServer();
		server.serve("/report", new byte[0]);
		SettingsRegistry.set(SettingKey.reportServer, server.getAddress() + "/report");
		charon(CmdCode.CHARON_ACTIVATE, null);
		assertTrue(charonActive());
		charon(CmdCode.CHARON_ADD_FILE, new ReportTarget(file("events.txt", "event 1").getPath(), ReportTarget.ReportType.EVENTS));
		// A file added without a connection waits; it goes out only once Wi-Fi comes up.
		assertTrue(server.getReceived("/report").isEmpty());

		wifi();
		// Sending shows this toast.
		assertEquals(app.getString(R.string.antivirus_sending_malware_files), ShadowToast.getTextOfLatestToast());
		assertEquals("event 1", new String(server.getReceived("/report").get(0)));

		// While inactive, adding and deleting still takes the file in and removes the original,
		// and does not activate the module.
		charon(CmdCode.CHARON_DEACTIVATE, null);
		assertFalse(charonActive());
		File stats = file("stats.txt", "day 1");
		charon(CmdCode.CHARON_ADD_AND_DELETE_FILES, Collections.singletonList(new ReportTarget(stats.getPath(), ReportTarget.ReportType.DAILY_STATS)));
		assertFalse(stats.exists());
		assertFalse(charonActive());
		// With 0 nothing more reaches the server; with 3 the daily stats go out, and this send
		// shows no toast.
		charon(CmdCode.CHARON_SCHEDULE_SEND_NOW, 0);
		assertEquals(1, server.getReceived("/report").size());
		ShadowToast.reset();
		charon(CmdCode.CHARON_SCHEDULE_SEND_NOW, 3);
		assertEquals("day 1", new String(server.getReceived("/report").get(1)));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationAndDeactivationBeforeStartTakeEffectAtStart() throws Exception {
		// A command before start is held: activation takes effect only once the module starts, and
		// a deactivation sent before start leaves it inactive.
		CharonModule early = new CharonModule();
		early.handleCommand(null, new Command(ModuleAddress.CHARON, CmdCode.CHARON_ACTIVATE));
		TestTasks.settle();
		assertFalse(charonActive());
		start(early);
		assertTrue(charonActive());

		CharonModule late = new CharonModule();
		late.handleCommand(null, new Command(ModuleAddress.CHARON, CmdCode.CHARON_DEACTIVATE));
		start(late);
		assertFalse(charonActive());
	}

	@Test
	public void scannerLoadErrorZipsTheModuleFilesForTheReport() throws Exception {
		// Only the module .dat file is archived; the scanner's .err file is deleted and the
		// failure is recorded as an analytics event.
		file("em001_32.dat", "module one");
		file("tmp_android/em32_32.err", "scanner failed");
		SettingsRegistry.set(SettingKey.SEND_ERROR_REPORTS, true);
		ModuleErrorReporter.reportScannerLoadError();
		TestTasks.settle();
		File archive = new File(ModuleErrorReporter.getModulesArchivePath());
		ZipFile zip = new ZipFile(archive);
		assertEquals(Arrays.asList("em001_32.dat"), Collections.list(zip.entries()).stream().map(e -> e.getName()).toList());
		zip.close();
		assertFalse(new File(app.getFilesDir(), "tmp_android/em32_32.err").exists());
		assertTrue(read("analytics.txt").contains("event scanner failed/LOAD_SCANNER_FAILED/"));

		// This tag set to true turns log dumps on and keeps the archive; a configuration without
		// it turns them off and deletes the archive.
		String key = "Send log when load scanner failed";
		CommandDispatcher.sendCommandWithData(ModuleAddress.ALL, CmdCode.BROADCAST_GOOGLE_TAGS_CONFIGURATION_CHANGED,
				new GoogleTagsChangedArgs(new GoogleTagsChangedArgs.Container(Collections.singletonMap(key, true))));
		assertTrue(SettingsRegistry.get(SettingKey.dumpLogEnabled));
		assertTrue(archive.exists());
		CommandDispatcher.sendCommandWithData(ModuleAddress.ALL, CmdCode.BROADCAST_GOOGLE_TAGS_CONFIGURATION_CHANGED,
				new GoogleTagsChangedArgs(new GoogleTagsChangedArgs.Container(Collections.<String, Object>emptyMap())));
		assertFalse(SettingsRegistry.get(SettingKey.dumpLogEnabled));
		assertFalse(archive.exists());
	}

	@Test
	public void cloudHashesAreCalculatedOnceAndUploadedWhileSendingIsEnabled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.sourceDir = file("notes.apk", "abc").getPath();
		shadowOf(app.getPackageManager()).installPackage(installed);

		CommandDispatcher.sendCommand(ModuleAddress.CLOUD_MAINTENANCE, CmdCode.CALCULATE_CLOUD_HASHES);
		TestTasks.settle();
		assertTrue(SettingsRegistry.get(SettingKey.cloudHashesCalculated));
		// The hash is the SHA-1 of the file's content "abc", keyed by package name.
		assertTrue(read("cloud_hashes.txt").contains("com.example.notes a9993e364706816aba3e25717850c26c9cd0d89d\n"));
		// Licence activation does not run the calculation again once it is done (one task run),
		// and with sending off nothing is handed to the report module.
		CommandDispatcher.sendCommand(ModuleAddress.ALL, CmdCode.LICENSE_ACTIVATION_FINISHED_BROADCAST);
		TestTasks.settle();
		String statistics = (String) CommandDispatcher.sendCommand(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_TASKWORKER_STATISTIC).getResult();
		assertTrue(statistics.contains("CloudMaintenanceTask: 1x"));
		assertFalse(CommandDispatcher.sendCommand(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_CHANNELS_STATISTIC).getResult().toString().contains("CHARON_ADD_FILE"));

		// With sending on, a further request hands the hash file over as one added report file.
		SettingsRegistry.set(SettingKey.sendEnabled, true);
		CommandDispatcher.sendCommand(ModuleAddress.CLOUD_MAINTENANCE, CmdCode.CALCULATE_CLOUD_HASHES);
		TestTasks.settle();
		assertTrue(CommandDispatcher.sendCommand(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_CHANNELS_STATISTIC).getResult().toString().contains("CHARON_ADD_FILE: 1"));

		// After a restart the task starts from the stored setting.
		TestTasks.run(new CloudMaintenanceTask(), CloudMaintenanceTask.Action.CALCULATE_CLOUD_HASHES);
		TestTasks.settle();
		assertTrue(CommandDispatcher.sendCommand(ModuleAddress.DEBUG, CmdCode.DEBUG_GET_CHANNELS_STATISTIC).getResult().toString().contains("CHARON_ADD_FILE: 2"));
	}

	@Test
	public void trackedEventsPagesTransactionsAndLoggedErrorsReachAnalytics() {
		AnalyticsTracker.trackEvent(AnalyticsAction.ANTISPAM_BLOCK_LAST_COMMUNICATION);
		AnalyticsTracker.sendEvents(new LinkedList<AnalyticsEvent>(Arrays.asList(new AnalyticsEvent("Menu", "Main", "open"))));
		AnalyticsTracker.trackWizard(StepOne.class, "next");
		AnalyticsTracker.trackPage(PageControl.class);
		AnalyticsTracker.trackCurrentPage();
		AnalyticsTracker.sendTransaction(new AnalyticsTransaction("T1", "premium"));
		// This call is recorded as an exception line naming the class.
		Logger.log(16, ReportsTest.class, "broken");
		TestTasks.settle();
		String record = read("analytics.txt");
		// The second and third event arguments swap places in the record: "Menu", "Main", "open"
		// gives Menu/open/Main. The current page repeats the last tracked one.
		for (String line : new String[]{"event /ANTISPAM_BLOCK_LAST_COMMUNICATION/\n", "event Menu/open/Main\n", "event Wizards/next/Step one\n",
				"page PageControl\npage PageControl\n", "transaction T1/premium\n", "exception Java  ReportsTest broken"}) {
			assertTrue(line, record.contains(line));
		}
	}
}
