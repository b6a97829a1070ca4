package com.quanorix.ems2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CryptoUtils;
import unnamed.FileUtils;
import unnamed.ModuleDescriptor;
import unnamed.ModuleIndex;
import unnamed.Reflection;
import unnamed.ReflectionUtils;
import unnamed.StatusCodeResolver;
import unnamed.StreamUtils;
import unnamed.UrlCheckResult;

/**
 * Crypto, reflection, file and stream helpers, URL-check statuses and the module index.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Drains the stream through copyStream so the encrypt and decrypt streams are read in full.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtils.copyStream(in, out);
		return out.toByteArray();
	}

	@Test
	public void sha1AndAesStreamRoundTrip() throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : CryptoUtils.sha1Digest("abc")) {
			hex.append(String.format("%02x", b));
		}
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex.toString());
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", CryptoUtils.encodedSha1("abc"));

		byte[] plain = "the quarantine index".getBytes("UTF-8");
		byte[] sealed = readAll(CryptoUtils.encryptStream("key", new ByteArrayInputStream(plain)));
		// The 20 bytes of plain text seal to 32, which is two 16-byte blocks.
		assertEquals(32, sealed.length);
		assertArrayEquals(plain, readAll(CryptoUtils.decryptStream("key", new ByteArrayInputStream(sealed))));
		// A wrong key must end in an IOException rather than return data.
		try {
			readAll(CryptoUtils.decryptStream("other", new ByteArrayInputStream(sealed)));
			fail("another key read the data");
		} catch (IOException expected) {
		}
	}

	@Test
	public void fileStreamAndReflectionHelpersOnRealFiles() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "helpers");
		File first = new File(dir, "sub/first.txt");
		File second = new File(dir, "second.txt");
		FileUtils.createFile(first.getPath());
		FileUtils.appendToFile(first.getPath(), "one\ntwo\n");
		FileUtils.appendToFile(first.getPath(), "three\n");
		assertEquals("one\ntwo\nthree\n", FileUtils.readFileText(first));
		// Drops "one\n". What is left, "two\nthree\n", is 4 + 6 = 10 bytes.
		FileUtils.removeFirstLines(first, 1);
		StreamUtils.copyStream(new FileInputStream(first), new FileOutputStream(second));
		assertEquals("two\nthree\n", StreamUtils.readString(new FileInputStream(second)));
		assertEquals(10, FileUtils.getFileLength(second.getPath()));
		// The directory holds sub/first.txt and second.txt, and both listings count two.
		assertEquals(2, FileUtils.listFilesPath(dir.getPath(), true).size());
		assertEquals(2, FileUtils.listFilesPath(dir.getPath(), false).size());
		FileUtils.deleteDirectoryPath(dir.getPath());
		assertFalse(FileUtils.fileExists(dir.getPath()));
		// Reading a file that no longer exists gives null rather than throwing.
		assertNull(FileUtils.readFileText(first));

		assertEquals("elpers", Reflection.invokeMethod("helpers", "substring", 1));
		// Missing methods and classes give null instead of throwing.
		assertNull(Reflection.invokeMethod("helpers", "noSuchMethod"));
		assertEquals(File.class, ReflectionUtils.loadClass("java.io.File"));
		assertNull(ReflectionUtils.loadClass("no.such.Class"));
		assertNotNull(ReflectionUtils.instantiate(CharSequence.class, StringBuilder.class));
		// Integer has no no-argument constructor, so no instance can be made and null comes back.
		assertNull(ReflectionUtils.instantiate(Object.class, Integer.class));
	}

	@Test
	public void urlCheckStatusCodes() {
		StatusCodeResolver resolver = new StatusCodeResolver();
		// The code is 100 for anything not a UrlCheckResult, 160 when no category is non-empty,
		// 103 for an empty URL, and 0 once any category is non-empty.
		assertEquals(100, resolver.getStatusCode("not a result"));
		assertEquals(160, resolver.getStatusCode(new UrlCheckResult("http://a.test", Collections.<String>emptyList())));
		assertEquals(160, resolver.getStatusCode(new UrlCheckResult("http://a.test", Arrays.asList(""))));
		assertEquals(103, resolver.getStatusCode(new UrlCheckResult("", Arrays.asList("phishing"))));
		assertEquals(0, resolver.getStatusCode(new UrlCheckResult("http://a.test", Arrays.asList("", "phishing"))));
	}

	@Test
	public void moduleIndexFindsThePackagesModulesByPattern() {
		Map<Integer, Set<String>> namesByGroup = new HashMap<Integer, Set<String>>();
		namesByGroup.put(7, new HashSet<String>(Arrays.asList("com.bank.*")));
		namesByGroup.put(8, new HashSet<String>(Arrays.asList("org.mail")));
		Map<Integer, Set<Integer>> groupsByModule = new HashMap<Integer, Set<Integer>>();
		groupsByModule.put(1, new HashSet<Integer>(Arrays.asList(7)));
		groupsByModule.put(2, new HashSet<Integer>(Arrays.asList(7)));
		ModuleIndex index = new ModuleIndex();
		index.loadEntries(namesByGroup, groupsByModule);
		index.setModules(Arrays.asList(new ModuleDescriptor(1), new ModuleDescriptor(2)));

		// "com.bank.*" matches names below com.bank but not com.bankrupt, and both modules of
		// group 7 come with the match. A group no module lists still gives an entry, just without
		// module 1.
		ModuleIndex.ModuleEntry entry = index.findEntry("com.bank.mobile");
		assertTrue(entry.containsModule(1) && entry.containsModule(2));
		assertFalse(index.findEntry("org.mail").containsModule(1));
		assertNull(index.findEntry("com.bankrupt"));
		assertEquals(2, index.findModule(2).getId());
		assertNull(index.findModule(-1));
	}
}
