package com.quanorix.ems2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.quanorix.ems2.core.EmsApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccessLevel;
import unnamed.ConfigMap;
import unnamed.ConfigStore;
import unnamed.ItemReader;
import unnamed.ItemWriter;
import unnamed.ServiceLocator;
import unnamed.SettingEntry;
import unnamed.SettingItem;
import unnamed.SettingKey;
import unnamed.SettingsManager;
import unnamed.SettingsRegistry;
import unnamed.SettingsRequest;
import unnamed.SettingsSource;
import unnamed.SettingsTransferHandler;
import unnamed.SimpleConfigNode;
import unnamed.StoreSerializer;
import unnamed.Visitable;
import unnamed.XmlSettings;
import unnamed.XmlSettingsReader;
import unnamed.XmlDocumentWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A setting list item, stored as its ConfigStore. */
	public static class Phone extends SettingItem {
		String number;
		boolean blocked;

		public Phone() {
		}

		Phone(String number, boolean blocked) {
			this.number = number;
			this.blocked = blocked;
		}

		/**
		 * Slot 1 holds the number and slot 2 the blocked flag; these slot numbers must match
		 * writeTo, or values land in the wrong fields.
		 */
		@Override public void readFrom(SettingsSource source) {
			number = source.getStore().getString((short) 1);
			blocked = source.getStore().getBoolean((short) 2);
		}

		@Override public void writeTo(Visitable visitor) {
			ConfigStore store = new ConfigStore();
			store.putString((short) 1, number);
			store.putBoolean((short) 2, blocked);
			visitor.write(store);
		}

		@Override public String toString() {
			// Id first, then number, then "!" when blocked: id 0, "111" and blocked give "0111!",
			// the form the list assertions compare against.
			return getId() + number + (blocked ? "!" : "");
		}
	}

	private static final SettingKey<Phone> PHONES = new SettingKey<Phone>("phones", Phone.class, null);
	private static final SettingKey<AccessLevel> ACCESS = new SettingKey<AccessLevel>("access", AccessLevel.class, AccessLevel.USER);

	/**
	 * Runs the transfer handler on one request and returns its result; here code 10 yields the
	 * path of a written file and code 11 a map of the values read.
	 */
	private static Object transfer(int code, Object data) {
		SettingsRequest request = new SettingsRequest(code, data);
		TestTasks.run(new SettingsTransferHandler(), request);
		return request.getResult();
	}

	@Test
	public void valuesListsAndEnumsSurviveAFreshManagerAndListenersHearChanges() {
		List<Object> heard = new ArrayList<Object>();
		SettingsRegistry.addListener(SettingKey.sendEnabled, (key, oldValue) -> heard.add(oldValue.getValue()));
		SettingsRegistry.set(SettingKey.sendEnabled, true);
		// Setting the same value again must not notify, so the listener hears only the first
		// change, whose old value was false.
		SettingsRegistry.set(SettingKey.sendEnabled, true);
		SettingsRegistry.set(SettingKey.ratingDueTime, 5L);
		SettingsRegistry.set(SettingKey.ratingState, 2);
		SettingsRegistry.set(SettingKey.COUNTRY_CODE, "SK");
		SettingsManager manager = ServiceLocator.get(SettingsManager.class);
		manager.addToList(PHONES, new Phone("111", true));
		manager.addToList(PHONES, new Phone("222", false));
		manager.addToList(PHONES, new Phone("333", false));
		// After 222 is removed, the expected list shows 444 under id 1 and 555 under id 3, an id
		// no item held before updateInList.
		manager.removeFromList(PHONES, 1);
		manager.addToList(PHONES, new Phone("444", false));
		Phone next = new Phone("555", false);
		next.setId(3);
		manager.updateInList(PHONES, next);
		manager.putEnumSetting(ACCESS, AccessLevel.ADMIN);

		assertEquals(Collections.singletonList(false), heard);
		// A new manager has nothing in memory, so these reads show the values were persisted.
		SettingsManager fresh = new SettingsManager();
		assertEquals(true, fresh.getSetting(SettingKey.sendEnabled));
		assertEquals(5L, fresh.getSetting(SettingKey.ratingDueTime));
		assertEquals(2, fresh.getSetting(SettingKey.ratingState));
		assertEquals(false, fresh.getSetting(SettingKey.cloudEnabled));
		assertEquals("SK", SettingsRegistry.getString(SettingKey.COUNTRY_CODE));
		assertEquals("[0111!, 1444, 2333, 3555]", fresh.getList(PHONES).toString());
		assertEquals(AccessLevel.ADMIN, fresh.getEnumSetting(ACCESS));
		assertEquals(AccessLevel.USER, fresh.getEnumSetting(new SettingKey<AccessLevel>("unset", AccessLevel.class, AccessLevel.USER)));

		// a list not loaded again after a reset is changed in the preferences alone
		fresh.reset(true);
		fresh.removeFromList(PHONES, 0);
		// The same object is reused because its id 3 picks the entry to replace.
		next.number = "666";
		fresh.updateInList(PHONES, next);
		assertEquals("[1444, 2333, 3666]", fresh.getList(PHONES).toString());
	}

	@Test
	public void exportThenImportGivesBackTheSameSettings() {
		SettingsRegistry.set(SettingKey.contactEmail, "me@example.com");
		SettingsRegistry.set(SettingKey.ratingDueTime, 7L);
		SettingsRegistry.set(SettingKey.ratingPromptCount, 3);
		SettingsRegistry.set(SettingKey.dumpLogEnabled, true);
		ServiceLocator.get(SettingsManager.class).putEnumSetting(SettingKey.accessLevel, AccessLevel.ADMIN);
		List<SettingEntry> entries = new ArrayList<SettingEntry>();
		List<SettingKey> keys = new ArrayList<SettingKey>();
		for (SettingKey key : SettingsRegistry.getKeys()) {
			// Enum values are read through getEnumSetting; keys whose type is a SettingItem are
			// not exported at all.
			if (key.getType().isEnum()) {
				entries.add(new SettingEntry(key.getKey(), key.getType(), ServiceLocator.get(SettingsManager.class).getEnumSetting(key)));
			} else if (!SettingItem.class.isAssignableFrom(key.getType())) {
				keys.add(key);
				entries.add(new SettingEntry(key.getKey(), key.getType(), SettingsRegistry.get(key)));
			}
		}
		File file = new File((String) transfer(10, entries));
		assertTrue(file.exists());

		// Import takes the bare name, so "x.xml" is passed as "x".
		Map<?, ?> imported = (Map<?, ?>) transfer(11, file.getName().replace(".xml", ""));
		assertEquals(entries.size(), imported.size());
		for (SettingKey key : keys) {
			assertEquals(key.getKey(), SettingsRegistry.get(key), imported.get(key));
		}
		// An enum comes back as its name string, not as the constant.
		assertEquals(AccessLevel.ADMIN.name(), imported.get(SettingKey.accessLevel));
		// Reading the file also deletes it.
		assertFalse(file.exists());
	}

	@Test
	public void importReadsNumbersAsBooleansAndNothingWithoutAFileName() {
		// Values stored as ints read as booleans, 1 as true and 0 as false, and the unknown key is
		// dropped, leaving two entries.
		ServiceLocator.get(EmsApplication.class).getSharedPreferences("old", 0).edit()
				.putInt("sendEnabled", 1).putInt("dumpLogEnabled", 0).putString("unknown", "x").commit();
		Map<?, ?> imported = (Map<?, ?>) transfer(11, "old");
		assertEquals(2, imported.size());
		assertEquals(true, imported.get(SettingKey.sendEnabled));
		assertEquals(false, imported.get(SettingKey.dumpLogEnabled));
		// An empty name yields an empty map, and exporting null yields null.
		assertTrue(((Map<?, ?>) transfer(11, "")).isEmpty());
		assertNull(transfer(10, null));
	}

	@Test
	public void xmlSettingsReadsTheLicenceAuxiliaryParameters() {
		XmlSettings aux = XmlSettings.parseString("<AuxilliaryParams><PurchaseTypeId>2</PurchaseTypeId>"
				+ "<Owner>Tom &amp; Ann</Owner></AuxilliaryParams>");
		assertFalse(aux.hasError());
		assertEquals(2, aux.getLong("PurchaseTypeId", -1));
		assertEquals("Tom & Ann", aux.getString("Owner"));
		assertEquals("none", aux.getStringOrDefault("Missing", "none"));
		// A value that is not a number gives the default.
		assertEquals(-1, aux.getLong("Owner", -1));

		// A repeated element and a mismatched closing tag both mark the document as failed.
		assertTrue(XmlSettings.parseString("<A><B>1</B><B>2</B></A>").hasError());
		assertTrue(XmlSettings.parseString("<A><B>1</A>").hasError());
	}

	@Test
	public void xmlWriter2WritesWhatXmlSettingsReaderReadsBack() {
		XmlDocumentWriter writer = new XmlDocumentWriter();
		writer.startTag("REPLY");
		// Angle brackets and ampersands must be escaped on write and restored on read.
		writer.writeString("VERSION", "2.1 <beta> & more");
		writer.writeDword("SIZE", 1234);
		writer.writePass("KEY", "secret");
		LinkedList<Pair<String, String>> struct = new LinkedList<Pair<String, String>>();
		struct.add(new Pair<String, String>("NAME", "FILE"));
		struct.add(new Pair<String, String>("TYPE", "STRUCT"));
		// The NAME attribute, not the tag name, is what getNode looks up.
		writer.startTagWithAttributes("NODE", struct);
		writer.writeString("URL", "http://a.example/?x=1&y=2");
		writer.writeString("URL", "http://b.example/");
		writer.endAllTags();

		XmlSettingsReader reader = XmlSettingsReader.parse(new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8)));
		assertFalse(reader.isFailed());
		assertEquals("2.1 <beta> & more", reader.getString("VERSION"));
		assertEquals(Long.valueOf(1234), reader.getLong("SIZE", null));
		assertEquals("secret", reader.getString("KEY"));
		XmlSettingsReader.SettingsNode file = reader.getNode("FILE");
		assertEquals(Arrays.asList("http://a.example/?x=1&y=2", "http://b.example/"), file.getStrings("URL"));
		// A name written twice is read only through getStrings; getString returns null for it, and
		// the outer level does not see names inside the node.
		assertNull(file.getString("URL"));
		assertNull(reader.getString("URL"));
	}

	@Test
	public void xmlSettingsReaderReadsHexAndTextEntriesAndFailsOnBadOnes() {
		// DWORD values are hex, so "ff" reads as 255.
		XmlSettingsReader reader = parse("<R><NODE NAME=\"H\" VALUE=\"ff\" TYPE=\"DWORD\"/>"
				+ "<NODE NAME=\"T\" TYPE=\"STRING\">text</NODE><NODE NAME=\"S\" TYPE=\"STRUCT\"></NODE></R>");
		assertFalse(reader.isFailed());
		assertEquals(Long.valueOf(255), reader.getLong("H", null));
		assertEquals("text", reader.getString("T"));
		// Asking for a DWORD entry as a string gives the fallback.
		assertEquals("fallback", reader.getString("H", "fallback"));

		// A bad hex value, an unknown TYPE, a missing TYPE or cut-off XML each fails the whole
		// parse.
		assertTrue(parse("<R><NODE NAME=\"H\" VALUE=\"zz\" TYPE=\"DWORD\"/></R>").isFailed());
		assertTrue(parse("<R><NODE NAME=\"H\" VALUE=\"1\" TYPE=\"BYTES\"/></R>").isFailed());
		assertTrue(parse("<R><NODE NAME=\"H\" VALUE=\"1\"/></R>").isFailed());
		assertTrue(parse("<R><NODE").isFailed());
	}

	private static XmlSettingsReader parse(String xml) {
		return XmlSettingsReader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void storeSerializerRoundTripKeepsEachItemsSlot() {
		String first = StoreSerializer.serialize(Phone.class, new Phone("1 < 2 & 3", true));
		String second = StoreSerializer.serialize(Phone.class, new Phone("456", false));
		// Each item's id is its position in the input, counting the empty and malformed strings
		// that are skipped, so the second phone gets id 3.
		LinkedList<Phone> items = StoreSerializer.parseList(Phone.class, new LinkedList<String>(Arrays.asList(first, "", "<NODE", second)));
		assertEquals("[01 < 2 & 3!, 3456]", items.toString());
	}

	@Test
	public void configStoreAndConfigMapKeysAndCopies() {
		ConfigStore store = new ConfigStore();
		store.putString((short) 1, "a");
		store.putInt((short) 2, 7);
		// A second put under the same key replaces the first.
		store.putInt((short) 2, 8);
		store.putLong((short) 3, 9L);
		store.putBoolean((short) 4, true);
		store.putStringList((short) 5, Arrays.asList("x", "y"));
		assertEquals(8, store.getInt((short) 2));
		assertEquals(9L, store.getLong((short) 3));
		assertTrue(store.getBoolean((short) 4));
		assertEquals(Arrays.asList("x", "y"), store.getStringValues((short) 5));
		// Reading a slot as the wrong type returns null.
		assertNull(store.getString((short) 2));
		// The copy is independent: removing slot 5 from it leaves the original with both strings.
		ConfigStore copy = store.copy();
		assertEquals(store, copy);
		copy.remove((short) 5);
		assertNotEquals(store, copy);
		assertEquals(2, store.getStringValues((short) 5).size());
		// 0x8001 cast to short is -32767, so negative keys must work too.
		store.putLong((short) 0x8001, 10L);
		assertEquals(10L, store.getLong((short) 0x8001));
		assertEquals(2, store.getEntries().getLast().getType());

		ConfigMap map = new ConfigMap();
		SimpleConfigNode node = new SimpleConfigNode("server", "main");
		node.putValue("port", "8080");
		// putNode returns the map, so values can be chained onto it.
		map.putNode(node).putValue("retries", "x");
		ConfigMap deep = new ConfigMap();
		// putAll copies the nodes, so changing the original node afterwards leaves 8080 in the
		// copy.
		deep.putAll(map.getNodes());
		node.putValue("port", "9090");
		assertEquals("8080", deep.getNode("server").getValue("port"));
		assertEquals("main", deep.getNode("server").getValue());
		assertEquals(3, deep.getLongValue("missing", 3));
		// A non-numeric value gives the default, as a missing key does.
		assertEquals(4, deep.getLongValue("retries", 4));
		assertTrue(deep.hasKey("retries"));
		assertFalse(deep.hasKey("missing"));
		// A missing node comes back with an empty value rather than as null.
		assertEquals("", deep.getNode("missing").getValue());
	}

	@Test
	public void itemCodecRoundTrip() {
		byte[] data = new ItemWriter().putInt(1, 42).putString(2, "ahoj").putBoolean(3, true)
				.putBytes(4, new byte[]{1, 2}).putStringArray(5, new String[]{"a", null, "bc"}).toByteArray();
		ItemReader reader = new ItemReader(data);
		assertEquals(42, reader.getInt(1, 0));
		assertEquals("ahoj", reader.getString(2, null));
		assertTrue(reader.getBoolean(3, false));
		assertArrayEquals(new byte[]{1, 2}, reader.getBytes(4));
		// Reading a field as the wrong type gives the default.
		assertEquals("none", reader.getString(1, "none"));
		assertEquals(7L, reader.getLong(9, 7L));
		// setData replaces the old data entirely, so field 1 falls back to its default.
		reader.setData(new ItemWriter().putString(2, "nove").toByteArray());
		assertEquals("nove", reader.getString(2, null));
		assertEquals(0, reader.getInt(1, 0));

		// With the last byte cut off, earlier fields still read, and the damaged last field reads
		// as an empty array.
		ItemReader truncated = new ItemReader(Arrays.copyOf(data, data.length - 1));
		assertEquals(42, truncated.getInt(1, 0));
		assertEquals(0, truncated.getBytes(5).length);
	}
}
