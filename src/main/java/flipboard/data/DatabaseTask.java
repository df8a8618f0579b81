package flipboard.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.util.Log;

/**
 * One unit of database work on a table, run by DatabaseWriter.execute(table, task) through
 * run(db, table). While it runs it is also the current row of its query (getInt, getString ...).
 */
public abstract class DatabaseTask {
    private SQLiteDatabase db;
    private String table;
    protected Cursor cursor;

    public abstract void perform();

    /** Binds the database and table, runs perform() and closes the cursor; errors are logged, not thrown. */
    final void run(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        try {
            perform();
        } catch (RuntimeException e) {
            Log.main.warning("database task %s on %s failed: %E", getClass().getSimpleName(), table, e);
        } finally {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
        }
    }

    protected final void query(String sql, String... args) {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = this.db.rawQuery(sql, args);
    }

    public final int getInt(String column) {
        return this.cursor.getInt(this.cursor.getColumnIndexOrThrow(column));
    }

    public final long getLong(String column) {
        return this.cursor.getLong(this.cursor.getColumnIndexOrThrow(column));
    }

    public final boolean getBoolean(String column) {
        return getInt(column) != 0;
    }

    /** Null for SQL NULL. */
    public final String getString(String column) {
        int index = this.cursor.getColumnIndexOrThrow(column);
        return this.cursor.isNull(index) ? null : this.cursor.getString(index);
    }

    /** Null for SQL NULL. */
    public final byte[] getBlob(String column) {
        int index = this.cursor.getColumnIndexOrThrow(column);
        return this.cursor.isNull(index) ? null : this.cursor.getBlob(index);
    }

    /** The new row id, -1 on failure. */
    protected final int insert(ContentValues values) {
        return (int) this.db.insert(this.table, null, values);
    }

    /** True when a row changed. */
    protected final boolean update(ContentValues values, String where, String[] args) {
        return this.db.update(this.table, values, where, args) > 0;
    }

    protected final int delete(String where, String[] args) {
        return this.db.delete(this.table, where, args);
    }
}
