package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quanorix.ems2.core.EmsApplication;

import java.util.LinkedList;

/**
 * The calls and messages the antispam blocked, kept in the app's database.
 */
public class AntispamHistoryTable extends DatabaseTable {

	private AntispamHistoryTable(Context context) {
		super(context, "antispam_history");
	}

	public static AntispamHistoryTable create() {
		return new AntispamHistoryTable(ServiceLocator.get(EmsApplication.class));
	}

	@Override
	protected String getTableName() {
		return "antispam_history";
	}

	@Override
	protected String getCreateSql() {
		// KIND and DIRECTION hold enum ordinals, so reordering those enums changes what stored
		// rows mean.
		return "CREATE TABLE antispam_history(ID INTEGER PRIMARY KEY AUTOINCREMENT, KIND INTEGER, DIRECTION INTEGER, "
				+ "ADDRESS TEXT, NAME TEXT, TIME LONG, BODY TEXT)";
	}

	public void insert(HistoryItem item) {
		ContentValues values = new ContentValues();
		values.put("KIND", item.getKind().ordinal());
		values.put("DIRECTION", item.getDirection().ordinal());
		values.put("ADDRESS", item.getAddress());
		values.put("NAME", item.getName());
		values.put("TIME", item.getTime());
		values.put("BODY", item.getDetails());
		getDatabase().insert("antispam_history", null, values);
	}

	/** Every blocked call and message, each BLOCKED. */
	public LinkedList<HistoryItem> loadAll() {
		LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();
		// The projection order fixes the column indexes 0 to 5 used below.
		Cursor cursor = getDatabase().query("antispam_history", new String[]{"KIND", "DIRECTION", "ADDRESS", "NAME", "TIME", "BODY"},
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			HistoryItem item = new HistoryItem();
			item.setKind(HistoryItem.EntryKind.values()[cursor.getInt(0)]);
			item.setDirection(HistoryItem.CallDirection.values()[cursor.getInt(1)]);
			item.setAddress(cursor.getString(2));
			item.setContactName(cursor.getString(3));
			item.setDate(cursor.getLong(4));
			item.setBody(cursor.getString(5));
			// Every row of this table is a blocked item.
			item.setStatus(HistoryItem.ItemStatus.BLOCKED);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/** How many were blocked after the given time. */
	public int countSince(long time) {
		// Counts only times strictly after the given time, in the same milliseconds that Clock
		// gives.
		return (int) DatabaseUtils.queryNumEntries(getDatabase(), "antispam_history", "TIME > ?", new String[]{String.valueOf(time)});
	}
}
