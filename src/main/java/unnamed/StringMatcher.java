package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Matches names against patterns and looks contacts up by phone number or id.
 */
public class StringMatcher {

	/** True when the value matches the pattern, where each * stands for any run of characters. */
	public static boolean matches(String pattern, String value) {
		return value != null && value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}

	/** The display name of the contact with this phone number, or null. */
	public static String findContactName(ContentResolver resolver, String address) {
		if (StringUtils.isNullOrEmpty(address)) {
			return null;
		}
		return readName(resolver, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
				ContactsContract.PhoneLookup.DISPLAY_NAME, null, null);
	}

	/** The display name of the contact with this id, or null. */
	public static String findContactNameById(ContentResolver resolver, String contactId) {
		return readName(resolver, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID + "=?", new String[]{contactId});
	}

	private static String readName(ContentResolver resolver, Uri uri, String column, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{column}, selection, args, null);
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
