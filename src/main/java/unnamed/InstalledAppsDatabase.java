/*
 * Stores one row per installed application in the installed_applications SQLite table and maps
 * rows to InstalledApp objects. save and update first look the package up with findByPackageName,
 * then run the insert or update statement compiled in prepareStatements, so prepareStatements has
 * to have run before either. saveAll and updateAll wrap their per-app calls in one transaction.
 * All reads go through readRows, which builds the objects column by column.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quanorix.ems2.core.EmsApplication;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsDatabase extends DatabaseTable {

	public static InstalledAppsDatabase create() {
		return new InstalledAppsDatabase(ServiceLocator.get(EmsApplication.class), "installed_applications");
	}

	@Override
	protected String getTableName() {
		return "installed_applications";
	}

	public InstalledAppsDatabase(Context context, String tableName) {
		super(context, tableName);
	}

	/**
	 * Compiled once in prepareStatements and reused; each bind method calls clearBindings first so
	 * values from the previous app do not carry over.
	 */
	private SQLiteStatement insertStatement;
	private SQLiteStatement updateStatement;

	@Override
	protected String getCreateSql() {
		return "CREATE TABLE installed_applications"
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " PACKAGE_NAME TEXT NOT NULL,"
				+ " APP_NAME TEXT NOT NULL,"
				+ " FILE_NAME TEXT,"
				+ " PERMISSION_CATEGORY INTEGER,"
				+ " UNRESOLVED_PERMISSION_CATEGORY INTEGER,"
				+ " FLAGS INTEGER)";
	}

	@Override
	public void prepareStatements() {
		super.prepareStatements();
		String sql = "INSERT INTO installed_applications (PACKAGE_NAME, APP_NAME, FILE_NAME, PERMISSION_CATEGORY, UNRESOLVED_PERMISSION_CATEGORY, FLAGS) VALUES ( ?, ?, ?, ?, ?, ?)";
		insertStatement = getDatabase().compileStatement(sql);
		// Parameter 7 is the WHERE key; bindAndUpdate binds getPackageName to both it and
		// parameter 1.
		sql = "UPDATE installed_applications SET PACKAGE_NAME=?, APP_NAME=?, FILE_NAME=?, PERMISSION_CATEGORY=?, UNRESOLVED_PERMISSION_CATEGORY=?, FLAGS=? WHERE PACKAGE_NAME =?";
		updateStatement = getDatabase().compileStatement(sql);
	}

	public boolean save(InstalledApp installedApp) {
		ensureOpen();
		// The package name decides insert versus update, so a package already stored is
		// overwritten rather than added twice.
		InstalledApp alreadyInDb = findByPackageName(installedApp.getPackageName());
		return alreadyInDb == null ? bindAndInsert(installedApp) : bindAndUpdate(installedApp);
	}

	public boolean saveAll(List<InstalledApp> installedApps) {
		// Results are OR-ed, so the return is true if at least one app was saved and false for an
		// empty list; results false, true, false give true.
		boolean isAllSaved = false;
		getDatabase().beginTransaction();
		try {
			for (InstalledApp installedApp : installedApps) {
				boolean isSaved = save(installedApp);
				isAllSaved = isAllSaved || isSaved;
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			// A failed save rolls the batch back and ends the transaction all the same.
			getDatabase().endTransaction();
		}
		return isAllSaved;
	}

	public boolean update(InstalledApp installedApp) {
		ensureOpen();
		InstalledApp alreadyInDb = findByPackageName(installedApp.getPackageName());
		// Returns false without touching the table when the package is not stored; unlike save it
		// never inserts.
		return alreadyInDb != null ? bindAndUpdate(installedApp) : false;
	}

	private boolean bindAndUpdate(InstalledApp installedApp) {
		// After clearing, a null name field is left unbound and reaches SQLite as NULL instead of
		// the previous app's value.
		updateStatement.clearBindings();

		if (installedApp.getPackageName() != null) updateStatement.bindString(1, installedApp.getPackageName());
		if (installedApp.getAppName() != null) updateStatement.bindString(2, installedApp.getAppName());
		if (installedApp.getFileName() != null) updateStatement.bindString(3, installedApp.getFileName());

		updateStatement.bindLong(4, installedApp.getPermissionCategory());
		updateStatement.bindLong(5, installedApp.getUnresolvedPermissionCategory());
		updateStatement.bindLong(6, installedApp.getFlags());

		updateStatement.bindString(7, installedApp.getPackageName());

		updateStatement.execute();
		// Reports true once execute returns without an exception; the affected row count is not
		// checked.
		return true;
	}
	
	private boolean bindAndInsert(InstalledApp installedApp) {
		insertStatement.clearBindings();

		if (installedApp.getPackageName() != null) insertStatement.bindString(1, installedApp.getPackageName());
		if (installedApp.getAppName() != null) insertStatement.bindString(2, installedApp.getAppName());
		if (installedApp.getFileName() != null) insertStatement.bindString(3, installedApp.getFileName());

		insertStatement.bindLong(4, installedApp.getPermissionCategory());
		insertStatement.bindLong(5, installedApp.getUnresolvedPermissionCategory());
		insertStatement.bindLong(6, installedApp.getFlags());

		long result = insertStatement.executeInsert();

		// executeInsert returns the new row ID, or -1 when the insert fails.
		return result != -1L;
	}

	public boolean updateAll(List<InstalledApp> installedApps) {
		// Same OR rule as saveAll: true if any app was found and updated, false for an empty list.
		boolean isAllUpdated = false;
		getDatabase().beginTransaction();
		try {
			for (InstalledApp installedApp : installedApps) {
				boolean isUpdated = update(installedApp);
				isAllUpdated = isAllUpdated || isUpdated;
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			// A failed update rolls the batch back and ends the transaction all the same.
			getDatabase().endTransaction();
		}
		return isAllUpdated;
	}

	public InstalledApp findByPackageName(String packageName) {
		ensureOpen();
		String query = "SELECT  PACKAGE_NAME, APP_NAME, FILE_NAME, PERMISSION_CATEGORY, UNRESOLVED_PERMISSION_CATEGORY, FLAGS FROM installed_applications WHERE PACKAGE_NAME=?";
		// The package name is bound as a selection argument rather than concatenated into the SQL.
		Cursor cursor = getDatabase().rawQuery(query, new String[]{packageName});
		List<InstalledApp> installedApps = readRows(cursor);
		cursor.close();
		// Only the first matching row is used; null means the package is not stored.
		return installedApps.size() > 0 ? installedApps.get(0) : null;
	}

	private List<InstalledApp> readRows(Cursor cursor) {
		List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
		if (cursor.moveToFirst()) {
			do {
				// Columns are looked up by name, so their order in the SELECT does not matter.
				String packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
				String applicationName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
				String filename = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
				int permissionCategory = cursor.getInt(cursor.getColumnIndex("PERMISSION_CATEGORY"));
				int unresolvedPermissionCategory = cursor.getInt(cursor.getColumnIndex("UNRESOLVED_PERMISSION_CATEGORY"));
				int flags = cursor.getInt(cursor.getColumnIndex("FLAGS"));
				// The constructor takes app name, file name, package name, flags and permission
				// category in that order, which differs from the column order; the unresolved
				// category has no constructor slot and is set afterwards.
				InstalledApp installedApp = new InstalledApp(applicationName, filename, packageName, flags, permissionCategory);
				installedApp.setUnresolvedPermissionCategory(unresolvedPermissionCategory);
				installedApps.add(installedApp);
			} while (cursor.moveToNext());
		}
		return installedApps;
	}

	public List<InstalledApp> getAllApps() {
		ensureOpen();
		String query = "SELECT  PACKAGE_NAME, APP_NAME, FILE_NAME, PERMISSION_CATEGORY, UNRESOLVED_PERMISSION_CATEGORY, FLAGS FROM installed_applications ORDER BY APP_NAME ASC";
		// No WHERE clause, so every row comes back, sorted by app name ascending.
		Cursor cursor = getDatabase().rawQuery(query, null);
		List<InstalledApp> installedApps = readRows(cursor);
		cursor.close();
		return installedApps;
	}
}
