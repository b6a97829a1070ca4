package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanorix.ems2.core.EmsApplication;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.FileUtils;
import unnamed.ModuleUpdateTask;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;
import unnamed.VersionCheckRequest;
import unnamed.VersionCheckTask;
import unnamed.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
	private final List<Object> results = new ArrayList<Object>();
	private LoopbackServer server;

	/**
	 * Each test gets a new server on a new free port, so offer must point the settings at it
	 * again.
	 */
	@Before
	public void startServer() throws IOException {
		server = new LoopbackServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The version server offers this version, whose package is ems.apk. */
	private void offer(String version) throws IOException {
		File dir = new File(app.getCacheDir(), "server");
		dir.mkdirs();
		// The package must be on disk before serveVersion, which reads it to serve it at the URL's
		// path. SIZE 13 is the length of "package 3.1.0" (8 + 5).
		Files.write(new File(dir, "ems.apk").toPath(), ("package " + version).getBytes());
		File file = new File(dir, "version.xml");
		Files.write(file.toPath(), ("<ANSWER><NODE NAME=\"VERSION\" VALUE=\"" + version + "\" TYPE=\"STRING\"/><NODE NAME=\"SIZE\" VALUE=\"13\" TYPE=\"DWORD\"/>"
				+ "<NODE NAME=\"URL\" VALUE=\"" + server.getAddress() + "/ems.apk\" TYPE=\"STRING\"/></ANSWER>").getBytes());
		server.serveVersion("/versioncheckxml", file);
		SettingsRegistry.set(SettingKey.versionServer, server.getAddress() + "/versioncheckxml");
	}

	/** Runs a version check; results holds the codes it reported, and it returns what it found. */
	private VersionInfo check() {
		results.clear();
		final VersionInfo[] found = new VersionInfo[1];
		TestTasks.run(new VersionCheckTask(), new VersionCheckRequest(VersionCheckRequest.VersionCheckRequestType.TRY_NEW_VERSION), (code, data) -> {
			results.add(code);
			// Keeps the data of the last -3 result; it stays null when no -3 came.
			found[0] = code == -3 ? (VersionInfo) data : found[0];
		});
		return found[0];
	}

	@Test
	public void aNewerVersionIsFoundAndItsPackageDownloadedWithProgressOverWifi() throws Exception {
		offer("3.1.0");
		// Without a Wi-Fi network, the newer version is reported but its package is not
		// downloaded, so its path is null.
		VersionInfo metered = check();
		assertEquals("3.1.0", metered.getVersion());
		assertNull(metered.getPath());
		// The check tells the server that the installed version is 3.0.0.
		assertTrue(new String(server.getReceived("/versioncheckxml").get(0)).contains("<NODE NAME=\"VERSION\" VALUE=\"3.0.0\""));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String path = check().getPath();
		// Codes 1 and 2 come only with a download. A check that finds nothing newer reports just 0
		// and -3.
		assertEquals(Arrays.asList(1, 2, 0, -3), results);
		assertEquals("package 3.1.0", FileUtils.readFileText(new File(path)));
		// A repeated check returns the same path without fetching the package again.
		assertEquals(path, check().getPath());
		assertEquals(1, server.getReceived("/ems.apk").size());

		offer("3.0.0");
		// Offering the installed version gives no newer version, so the -3 data is null.
		assertNull(check());
		assertEquals(Arrays.asList(0, -3), results);
	}

	@Test
	public void moduleUpdateDoesNotRunUnlicensed() {
		server.serve("/mobile/ad2", "module".getBytes());
		SettingsRegistry.set(SettingKey.updateServer, server.getAddress() + "/mobile/ad2");
		SettingsRegistry.set(SettingKey.LICENSE_TYPE, "PREMIUM");
		SettingsRegistry.set(SettingKey.LICENSE_USERNAME, "EAV-1");
		SettingsRegistry.set(SettingKey.LICENSE_PASSWORD, "key-1");
		results.clear();
		// Even with these licence settings, the task reports only -1, makes no request and writes
		// no module.
		TestTasks.run(new ModuleUpdateTask(), 5000L, (code, data) -> results.add(data));
		assertEquals(Arrays.asList(-1), results);
		assertTrue(server.getReceived("/mobile/ad2").isEmpty());
		assertFalse(new File(app.getFilesDir(), "modules/ad2").exists());
	}
}
