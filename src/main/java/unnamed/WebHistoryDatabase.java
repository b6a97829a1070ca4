/*
 * Records URLs in the web_history SQLite table and reads them back as WebHistoryEntry lists,
 * newest first. Source and user action are stored as enum ordinals, so insertEntry and the readers
 * rely on the same enum order, and reordering an enum changes the meaning of stored rows.
 * Web-filtering and antiphishing rows share the table and are told apart only by SOURCE_TYPE. Each
 * read and write goes through ensureOpen first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quanorix.ems2.core.EmsApplication;

import java.util.LinkedList;
import java.util.List;

public class WebHistoryDatabase extends DatabaseTable {

	/**
	 * Same text as webFilteringQuery; the two differ only in the source ordinal bound to the
	 * placeholder.
	 */
	private final String antiphishingQuery = new StringBuilder("SELECT * FROM ")
		.append("web_history")
		.append(" WHERE ")
		.append("SOURCE_TYPE").append(" = ? ")
		.append(" ORDER BY ").append("TIME").append(" DESC")
		.toString();

	private final String webFilteringQuery = new StringBuilder("SELECT * FROM ")
		.append("web_history")
		.append(" WHERE ")
		.append("SOURCE_TYPE").append(" = ? ")
		.append(" ORDER BY ").append("TIME").append(" DESC")
		.toString();

	/**
	 * Adds a TYPE filter; getBlockedEntries binds the web-filtering source and the BLOCKED
	 * ordinal.
	 */
	private final String blockedQuery = new StringBuilder("SELECT * FROM ")
		.append("web_history")
		.append(" WHERE ")
		.append("SOURCE_TYPE").append(" = ?")
		.append(" AND ")
		.append("TYPE").append(" = ? ")
		.append(" ORDER BY ").append("TIME").append(" DESC")
		.toString();

	/**
	 * Private, so instances come from create, which passes the application context from
	 * ServiceLocator.
	 */
	private WebHistoryDatabase(Context context, String tableName) {
		super(context, tableName);
	}

	public static WebHistoryDatabase create() {
		return new WebHistoryDatabase(ServiceLocator.get(EmsApplication.class), "web_history");
	}

	@Override
	protected String getTableName() {
		return "web_history";
	}

	@Override
	protected String getCreateSql() {
		final StringBuilder sb = new StringBuilder("CREATE TABLE ");

		// Under SQLite's affinity rules LONG and STRING are not recognised type names, so TIME and
		// RULE get NUMERIC affinity.
		sb.append("web_history").append("(ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("SOURCE_TYPE").append(" INTEGER, ")
				.append("URL").append(" TEXT NOT NULL, ")
				.append("TIME").append(" LONG, ")
				.append("CATEGORIES").append(" TEXT, ")
				.append("TYPE").append(" INTEGER, ")
				.append("USER_ACTION").append(" INTEGER, ")
				.append("RULE").append(" STRING)");

		return sb.toString();
	}

	public void insertEntry(WebHistoryEntry entry) {
		ensureOpen();
		ContentValues values = new ContentValues();
		String url = entry.getUrl();

		// Odstranuji cast http://
		if (url.contains("//")) {
			int index = url.indexOf("//");
			url = url.substring(index + 2);
		}

		// Odstranuji "/" z konce URL adresy
		if (url.endsWith("/")) {
			// Only one trailing slash goes: "example.com/a/" becomes "example.com/a", and
			// "example.com//" becomes "example.com/".
			url = url.substring(0, url.lastIndexOf("/"));
		}

		values.put("SOURCE_TYPE", entry.getSource().ordinal());
		values.put("URL", url);
		values.put("TIME", entry.getTime());
		values.put("CATEGORIES", entry.getCategories());
		// TYPE is stored as given; getBlockedEntries compares it with
		// WebAccessType.BLOCKED.ordinal(), so blocked rows are found only if the type holds that
		// ordinal.
		values.put("TYPE", entry.getType());
		values.put("RULE", entry.getRule());
		values.put("USER_ACTION", entry.getUserAction().ordinal());

		getDatabase().insert("web_history", null, values);
	}

	public void updateUserAction(WebHistoryEntry entry) {
		ensureOpen();
		ContentValues values = new ContentValues();
		values.put("USER_ACTION", entry.getUserAction().ordinal());

		StringBuilder clause = new StringBuilder(" ")
				.append("SOURCE_TYPE").append(" = ? AND ")
				.append("TIME").append(" = ? ");

		// Rows are matched by source and timestamp, not by ID, so every row with that source and
		// TIME gets the new action.
		getDatabase().update(
				"web_history",
				values,
				clause.toString(),
				new String[] {
						String.valueOf(entry.getSource().ordinal()),
						String.valueOf(entry.getTime())
				}
		);
	}

	public List<WebHistoryEntry> getWebFilteringEntries() {
		ensureOpen();

		List<WebHistoryEntry> entries = new LinkedList<WebHistoryEntry>();
		// The source ordinal selects web-filtering rows only, newest first because the query
		// orders by TIME descending.
		Cursor access = getDatabase().rawQuery(
				webFilteringQuery,
				new String[]{
						String.valueOf(WebHistoryEntry.Source.WEB_FILTERING.ordinal())
				});

		if (access != null) {
			if (access.moveToFirst()) {
				do {
					WebHistoryEntry grabbedEntry = new WebHistoryEntry(
							WebHistoryEntry.Source.WEB_FILTERING,
							access.getString(access.getColumnIndex("URL")),
							access.getLong(access.getColumnIndex("TIME")),
							access.getInt(access.getColumnIndex("TYPE"))
					);
					// Web-filtering entries get their rule but not USER_ACTION; the antiphishing
					// reader does the reverse.
					grabbedEntry.setId(access.getInt(access.getColumnIndex("ID")));
					grabbedEntry.setCategories(access.getString(access.getColumnIndex("CATEGORIES")));
					grabbedEntry.setRule(access.getString(access.getColumnIndex("RULE")));
					entries.add(grabbedEntry);
				} while (access.moveToNext());
			}
			access.close();
		}

		return entries;
	}

	public List<WebHistoryEntry> getAntiphishingEntries() {
		ensureOpen();

		List<WebHistoryEntry> entries = new LinkedList<WebHistoryEntry>();
		Cursor access = getDatabase().rawQuery(
				antiphishingQuery,
				new String[]{
						String.valueOf(WebHistoryEntry.Source.ANTIPHISHING.ordinal())
				});

		if (access != null) {
			if (access.moveToFirst()) {
				do {
					WebHistoryEntry grabbedEntry = new WebHistoryEntry(
							WebHistoryEntry.Source.ANTIPHISHING,
							access.getString(access.getColumnIndex("URL")),
							access.getLong(access.getColumnIndex("TIME")),
							access.getInt(access.getColumnIndex("TYPE"))
					);
					grabbedEntry.setId(access.getInt(access.getColumnIndex("ID")));
					grabbedEntry.setCategories(access.getString(access.getColumnIndex("CATEGORIES")));
					// The stored ordinal is mapped back through UserAction.values(); a stored
					// value outside that range throws ArrayIndexOutOfBoundsException.
					grabbedEntry.setUserAction(UserAction.values()[access.getInt(access.getColumnIndex("USER_ACTION"))]);
					entries.add(grabbedEntry);
				} while (access.moveToNext());
			}
			access.close();
		}

		return entries;
	}

	public List<WebHistoryEntry> getBlockedEntries() {

		List<WebHistoryEntry> entries = new LinkedList<WebHistoryEntry>();
		ensureOpen();
		// Two arguments fill the two placeholders in order: source first, then access type.
		Cursor access = getDatabase().rawQuery(
				blockedQuery,
				new String[]{
						String.valueOf(WebHistoryEntry.Source.WEB_FILTERING.ordinal()),
						String.valueOf(WebAccessType.BLOCKED.ordinal())
				});

		if (access != null) {
			if (access.moveToFirst()) {
				do {
					WebHistoryEntry grabbedEntry = new WebHistoryEntry(
							WebHistoryEntry.Source.WEB_FILTERING,
							access.getString(access.getColumnIndex("URL")),
							access.getLong(access.getColumnIndex("TIME")),
							access.getInt(access.getColumnIndex("TYPE"))
					);
					grabbedEntry.setId(access.getInt(access.getColumnIndex("ID")));
					grabbedEntry.setCategories(access.getString(access.getColumnIndex("CATEGORIES")));
					grabbedEntry.setRule(access.getString(access.getColumnIndex("RULE")));
					entries.add(grabbedEntry);
				} while (access.moveToNext());
			}
			access.close();
		}

		return entries;
	}

	public void deleteEntry(WebHistoryEntry entry) {
		ensureOpen();
		// Deletion is by row ID, which the get methods set from the ID column; an entry needs that
		// ID to match a row.
		getDatabase().delete(
				"web_history",
				"ID = ?",
				new String[]{String.valueOf(entry.getId())}
		);
	}

	public void deleteEntries(LinkedList<WebHistoryEntry> listToRemove) {
		// Each entry is deleted by its own statement with no enclosing transaction, so an
		// exception part way leaves earlier deletions in place.
		for (WebHistoryEntry entry : listToRemove) {
			deleteEntry(entry);
		}
	}
}
