package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the app's database: opens or creates the database on first use, shared by every
 * table, creates the table when it is missing and lets the subclass prepare its statements.
 */
public abstract class DatabaseTable {

	private static final String DATABASE_NAME = "ems.db";

	/**
	 * One connection is shared by every table. It is reopened when closed or when it points at
	 * another path.
	 */
	private static SQLiteDatabase shared;

	private final Context context;
	private SQLiteDatabase database;

	public DatabaseTable(Context context, String tableName) {
		this.context = context;
	}

	protected abstract String getTableName();

	protected abstract String getCreateSql();

	/** Called once the database is open; subclasses compile their statements here. */
	public void prepareStatements() {
	}

	public synchronized void ensureOpen() {
		// Each table instance checks its table and prepares its statements once.
		if (database == null) {
			database = open(context);
			// The existence check means getCreateSql needs no IF NOT EXISTS.
			Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{getTableName()});
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if (!exists) {
				database.execSQL(getCreateSql());
			}
			// Runs only after the table exists, so statements compile against it.
			prepareStatements();
		}
	}

	/** The one open database of the app's data directory, opened when there is none there. */
	private static synchronized SQLiteDatabase open(Context context) {
		if (shared == null || !shared.isOpen() || !shared.getPath().equals(context.getDatabasePath(DATABASE_NAME).getPath())) {
			shared = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return shared;
	}

	public SQLiteDatabase getDatabase() {
		ensureOpen();
		return database;
	}
}
