package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanorix.ems2.nativeapi.antiphising.AntiphisingAPI;
import com.quanorix.ems2.nativeapi.common.NativeInit;
import com.quanorix.ems2.nativeapi.common.SecurityModule;
import com.quanorix.ems2.nativeapi.common.UtilityModule;
import com.quanorix.ems2.nativeapi.common.Version;
import com.quanorix.ems2.nativeapi.crashreporting.NativeCrashHandler;
import com.quanorix.ems2.nativeapi.quarantine.QuarantineAPI;
import com.quanorix.ems2.nativeapi.scanner.ScannerModule;
import com.quanorix.ems2.nativeapi.scanner.impl.NativeScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.Logger;
import unnamed.QuarantineEntry;
import unnamed.ScanOptions;
import unnamed.ScanProgress;
import unnamed.Threat;

/**
 * The native engine as the app starts it: scanning, quarantine, security and licence checks,
 * crash handling and URL rating.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {

	/**
	 * The standard antivirus test string; the scan must name it "Eicar test file".
	 */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private final Context app = RuntimeEnvironment.getApplication();

	private File write(File dir, String name, String text) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Platform default charset, which matches ASCII for these texts.
		out.write(text.getBytes());
		out.close();
		return file;
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void engineIsInitialisedAtStart() {
		assertTrue(NativeInit.isInitialized());
		assertEquals(1, Version.getBuild());
		assertTrue(ScannerModule.isLoaded());
	}

	@Test
	public void folderScanReportsTheTestFileAndProgress() throws IOException {
		File dir = new File(app.getFilesDir(), "scan");
		// Nested in a subfolder and after a prefix, so the scan must recurse and find the string
		// past the file start.
		File infected = write(new File(dir, "sub"), "eicar.com", "header " + EICAR + "\n");
		write(dir, "clean.txt", "nothing here");
		NativeScanner scanner = new NativeScanner(0);
		assertTrue(scanner.startScan(new ScanOptions()));

		scanner.scanFolder(dir.getPath());

		List<Threat> threats = scanner.getThreats();
		assertEquals(1, threats.size());
		assertEquals(infected.getPath(), threats.get(0).getPath());
		assertEquals("Eicar test file", threats.get(0).getName());
		// Threats are handed out once; a second call returns null.
		assertNull(scanner.getThreats());
		ScanProgress progress = scanner.getScanProgress();
		assertEquals(ScanProgress.STATE_FINISHED, progress.getState());
		// Both files are counted as scanned, the clean one and the infected one.
		assertEquals(2, progress.getScannedCount());
		assertEquals(1, progress.getThreatCount());
		scanner.close();
	}

	@Test
	public void terminateStopsASuspendedScan() throws Exception {
		File dir = new File(app.getFilesDir(), "scan");
		write(dir, "a.txt", "a");
		final NativeScanner scanner = new NativeScanner(0);
		scanner.startScan(new ScanOptions());
		// Suspending before the scan starts parks it; the loop polls until that state is reached.
		scanner.suspend();
		Thread scan = new Thread(() -> scanner.scanFolder(dir.getPath()));
		scan.start();
		while (scanner.getScanProgress().getState() != ScanProgress.STATE_SUSPENDED) {
			Thread.sleep(5);
		}
		// a second scan on the same handle is refused while this one runs
		List<Throwable> refused = Collections.synchronizedList(new ArrayList<Throwable>());
		// Scanning again on the same handle throws IllegalStateException. The join has a timeout
		// so the test cannot hang.
		Thread second = new Thread(() -> {
			try {
				scanner.scanPath(dir.getPath());
			} catch (IllegalStateException e) {
				refused.add(e);
			}
		});
		second.start();
		second.join(5000);
		assertEquals(1, refused.size());

		scanner.terminate();
		scan.join(5000);

		assertFalse(scanner.isScanning());
		assertTrue(scanner.isTerminated());
		assertEquals(ScanProgress.STATE_TERMINATED, scanner.getScanProgress().getState());
		// Terminated while suspended, so nothing was scanned.
		assertEquals(0, scanner.getScanProgress().getScannedCount());
		scanner.close();
	}

	@Test
	public void quarantineAddsListsQueriesRestoresAndDeletes() throws IOException {
		File home = new File(app.getFilesDir(), "home");
		File a = write(home, "a.txt", "first");
		File b = write(home, "b.txt", "second!");
		File c = write(home, "c.txt", "third");
		File quarantine = new File(app.getFilesDir(), "quarantine");
		List<String> dirs = Collections.singletonList(quarantine.getPath());
		for (File file : new File[] {a, b, c}) {
			assertTrue(QuarantineAPI.addToQuarantine("file", quarantine.getPath(), file.getPath()));
			assertFalse(file.exists());
		}
		assertEquals(3, QuarantineAPI.countFiles(dirs));

		List<QuarantineEntry> entries = QuarantineAPI.listEntries(dirs);
		assertEquals(3, entries.size());
		// The listing follows the order of adding, so index 1 is b.
		QuarantineEntry second = QuarantineAPI.queryInfo(entries.get(1).getFileId());
		assertEquals(b.getPath(), second.getOriginalPath());
		assertEquals("file", second.getSubjectType());
		// 7 is the length of "second!".
		assertEquals(7, second.getSize());

		assertTrue(QuarantineAPI.restoreFileToOriginal(entries.get(0).getFileId()));
		assertEquals("first", read(a));
		File restored = new File(app.getFilesDir(), "restored");
		// Restoring to another folder keeps the original file name.
		assertTrue(QuarantineAPI.restoreFile(second.getFileId(), restored.getPath()));
		assertEquals("second!", read(new File(restored, "b.txt")));
		assertTrue(QuarantineAPI.deleteFile(entries.get(2).getFileId()));
		assertFalse(c.exists());
		assertEquals(0, QuarantineAPI.countFiles(dirs));
	}

	@Test
	public void quarantineRefusesWhatItCannotReadOrMove() throws IOException {
		File quarantine = new File(app.getFilesDir(), "quarantine");
		File damaged = write(quarantine, "damaged.qf", "not a quarantine file");
		List<String> dirs = Arrays.asList(quarantine.getPath(), new File(app.getFilesDir(), "none").getPath());

		assertFalse(QuarantineAPI.addToQuarantine("file", quarantine.getPath(), "/no/such/file"));
		assertNull(QuarantineAPI.queryInfo(damaged.getPath()));
		assertFalse(QuarantineAPI.restoreFileToOriginal(damaged.getPath()));
		// The damaged file is counted but not listed, and the missing folder adds nothing.
		assertEquals(1, QuarantineAPI.countFiles(dirs));
		assertTrue(QuarantineAPI.listEntries(dirs).isEmpty());
	}

	@Test
	public void licenceAndSignatureAreRefusedAndCredentialsRoundTrip() throws Exception {
		// Placeholder credentials are refused, with an empty name and zero quantity.
		UtilityModule.LicenseInfo licence = UtilityModule.checkLicense("certificate", "device", "authorization");
		assertFalse(licence.isOk());
		assertFalse(licence.isSpecialStatus());
		assertEquals("", licence.getName());
		assertEquals(0, licence.getQuantity());
		assertFalse(SecurityModule.verifySignature("data", "signature"));

		String encoded = SecurityModule.encode("user@example.test");
		// The encoding is not plain Base64 of UTF-16BE text, yet decoding gives back UTF-16BE
		// bytes. An empty input encodes to empty.
		assertNotEquals(android.util.Base64.encodeToString("user@example.test".getBytes("UTF-16BE"), android.util.Base64.NO_WRAP), encoded);
		assertEquals("user@example.test", new String(SecurityModule.decode(encoded.getBytes()), "UTF-16BE"));
		assertEquals("", SecurityModule.encode(""));

		String digest = SecurityModule.encryptString("device-1");
		// A fixed-length digest of 32 lowercase hex digits: equal inputs match and different
		// inputs differ.
		assertTrue(digest.matches("[0-9a-f]{32}"));
		assertEquals(digest, SecurityModule.encryptString("device-1"));
		assertNotEquals(digest, SecurityModule.encryptString("device-2"));
	}

	@Test
	public void crashLockFileIsCountedCleanedAndReportedOnce() throws IOException {
		List<String> reports = new ArrayList<String>();
		// Only native-crash messages are kept. The tracker is reset in finally so later tests are
		// unaffected.
		Logger.setAnalyticsTracker(message -> {
			if (message.contains("native crash")) {
				reports.add(message);
			}
		});
		try {
			File files = app.getFilesDir();
			File lock = write(files, "nativecrash.lock", "1 0");
			File module = write(new File(files, "modules"), "scanner.mod", "module");

			// one fresh crash: reported, kept, not cleaned
			NativeCrashHandler.initialize(app);
			// The second initialize reports nothing more.
			NativeCrashHandler.initialize(app);
			assertEquals(1, reports.size());
			assertTrue(lock.exists());
			assertTrue(module.exists());

			// two crashes within the minute: modules cleaned, lock deleted, reported once
			write(files, "nativecrash.lock", "2 0");
			NativeCrashHandler.initialize(app);
			NativeCrashHandler.initialize(app);
			assertEquals(2, reports.size());
			assertFalse(lock.exists());
			assertFalse(module.exists());

			// an expired lock is only deleted
			write(files, "nativecrash.lock", "2 1").setLastModified(System.currentTimeMillis() - 120000);
			module = write(new File(files, "modules"), "scanner.mod", "module");
			NativeCrashHandler.initialize(app);
			assertFalse(lock.exists());
			assertTrue(module.exists());
			assertEquals(2, reports.size());
		} finally {
			Logger.setAnalyticsTracker(null);
		}
	}

	@Test
	public void crashLogsAreListedAndCleaned() throws IOException {
		File log = write(new File(app.getFilesDir(), NativeCrashHandler.NATIVE_CRASH_LOGS_DIR), "1.log", "trace");

		// Crash logs are listed by absolute path.
		assertEquals(Collections.singletonList(log.getAbsolutePath()), NativeCrashHandler.getCrashLogs());
		NativeCrashHandler.cleanCrashLogs();
		assertTrue(NativeCrashHandler.getCrashLogs().isEmpty());
	}

	@Test
	public void urlRatingResolvesTheHostAndAppliesTheRule() {
		AntiphisingAPI api = new AntiphisingAPI("certificate", "device");

		// The result is the given base plus an amount set by the host and port form. A host that
		// cannot be parsed gives -1.
		assertEquals(10 + 25, api.resolveUrl("http://localhost/login", 10));
		assertEquals(10 + 50, api.resolveUrl("https://127.0.0.1/login", 10));
		assertEquals(10 + 75, api.resolveUrl("http://127.0.0.1:8080/login", 10));
		assertEquals(-1, api.resolveUrl("http://[::zz]/login", 10));
	}
}
