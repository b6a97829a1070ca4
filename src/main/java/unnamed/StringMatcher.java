package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quanorix.ems2.core.EmsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches names against patterns, looks contacts up by phone number or id and lets the user pick
 * one.
 */
public class StringMatcher {

	/** True when the value matches the pattern, where each * stands for any run of characters. */
	public static boolean matches(String pattern, String value) {
		// \Q and \E quote the pattern. Each * ends the quote, adds .* and opens it again, so "a*b"
		// becomes \Qa\E.*\Qb\E. The whole value must match: "axyb" does, "axybc" does not.
		return value != null && value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}

	/** The display name of the contact with this phone number, or null. */
	public static String findContactName(ContentResolver resolver, String address) {
		// A null or empty number is not looked up.
		if (StringUtils.isNullOrEmpty(address)) {
			return null;
		}
		// The number goes into the URI path, so it is encoded. Only the first match's name is
		// taken.
		return readName(resolver, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
				ContactsContract.PhoneLookup.DISPLAY_NAME, null, null);
	}

	/** The display name of the contact with this id, or null. */
	public static String findContactNameById(ContentResolver resolver, String contactId) {
		return readName(resolver, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID + "=?", new String[]{contactId});
	}

	/** Opens the system's contact picker on the phone numbers. */
	public static void pickContact() {
		Launcher.startForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
				ScreenActivity.REQUEST_PICK_CONTACT);
	}

	/** The contact with this phone number, with all its numbers; only the number when no contact has it. */
	public static ContactInfo findContact(String number) {
		ContentResolver resolver = ServiceLocator.get(EmsApplication.class).getContentResolver();
		// Here readName reads the contact's _ID column, not a name.
		String id = readName(resolver, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				ContactsContract.PhoneLookup._ID, null, null);
		List<ContactNumber> numbers = new ArrayList<ContactNumber>();
		// With no contact id there is no query, and the list stays empty.
		Cursor cursor = id == null ? null : resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[]{id}, null);
		while (cursor != null && cursor.moveToNext()) {
			numbers.add(new ContactNumber(cursor.getString(0)));
		}
		if (cursor != null) {
			cursor.close();
		}
		// A number that no contact has is still returned, as the only number.
		if (numbers.isEmpty()) {
			numbers.add(new ContactNumber(number));
		}
		String name = findContactName(resolver, number);
		// No name found gives an empty name, never null.
		return new ContactInfo(name == null ? "" : name, numbers);
	}

	private static String readName(ContentResolver resolver, Uri uri, String column, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{column}, selection, args, null);
			// Only the first row counts; no cursor or no row gives null. The finally closes the
			// cursor on every path.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
