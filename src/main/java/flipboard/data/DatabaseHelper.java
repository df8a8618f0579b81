/*
 * Opens the app's SQLite database at schema version 6, with tables for accounts, sections and
 * per-user state. A new database gets the full version-6 tables from onCreate. An older one is
 * brought forward by onUpgrade, which adds the columns introduced in versions 5 and 6.
 */
package flipboard.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {

	final DatabaseWriter manager;
	
	DatabaseHelper(DatabaseWriter manager, Context context, String databaseName) {
		super(context, databaseName, null, 6);
		this.manager = manager;
	}

	/** Opens the database, creating or upgrading it. */
	final void initialize() {
		getWritableDatabase();
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT, metaData BLOB)");
		database.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0, metaData BLOB, descriptor BLOB)");
		database.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
		// Each step runs only when the old version predates it: a version 4 database gets both
		// metaData columns and then descriptor, while a version 5 one gets only descriptor.
		if (oldVersion < 5 && newVersion >= 5) {
			database.execSQL("ALTER TABLE sections ADD COLUMN metaData BLOB");
			database.execSQL("ALTER TABLE accounts ADD COLUMN metaData BLOB");
			Log.main.info("Added metaData BLOBs to accounts and sections");
		}
		
		if (oldVersion < 6 && newVersion >= 6) {
			database.execSQL("ALTER TABLE sections ADD COLUMN descriptor BLOB");
		}
	}
}
