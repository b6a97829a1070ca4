package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the phone's contacts, with the account it belongs to and how many contacts it holds.
 */
public class ContactGroup {
	private final int id;
	private final String name;
	private final int count;
	private final String account;

	public ContactGroup(int id, String name, int count, String account) {
		this.id = id;
		this.name = name;
		this.count = count;
		this.account = account;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getAccount() {
		return account;
	}

	/** The name, as a picker lists the group. */
	@Override
	public String toString() {
		return name;
	}

	/** The phone's contact groups; none when they cannot be read. */
	public static List<ContactGroup> loadAll(ContentResolver resolver) {
		List<ContactGroup> groups = new ArrayList<ContactGroup>();
		// Columns are read by index 0 to 3 in this projection's order, so the projection and the
		// reads must change together.
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, new String[]{ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_COUNT, ContactsContract.Groups.ACCOUNT_NAME}, null, null, null);
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				groups.add(new ContactGroup(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
			}
			cursor.close();
		}
		return groups;
	}

	/** True when the contact with this phone number belongs to the group. */
	public static boolean hasMember(ContentResolver resolver, int groupId, String number) {
		// The number is encoded so that characters such as '#' or '/' do not break the lookup
		// path. Several contacts may match, and each is checked until one is a member.
		Cursor contact = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
		boolean member = false;
		if (contact != null) {
			while (!member && contact.moveToNext()) {
				// Membership is a Data row of the GroupMembership type carrying both the contact
				// id and the group's row id; any such row counts.
				Cursor membership = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
						ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND "
								+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
						new String[]{contact.getString(0), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
								String.valueOf(groupId)}, null);
				// A null cursor counts as not a member.
				member = membership != null && membership.moveToFirst();
				if (membership != null) {
					membership.close();
				}
			}
			contact.close();
		}
		return member;
	}
}
