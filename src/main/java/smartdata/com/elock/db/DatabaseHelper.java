/*
 * Keeps one SQLiteOpenHelper per process for the database named "padlock" at version 1, and builds
 * its five tables when that database is first created.
 */
package smartdata.com.elock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's "padlock" database and creates the tables DBSource reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper sInstance;

    private DatabaseHelper(Context context) {
        super(context, "padlock", null, 1);
    }

    /**
     * synchronized so two threads cannot both see null and build two helpers; the application
     * context is stored so a passed Activity is not held by the static field.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DatabaseHelper(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so on an
        // existing install these statements do not run again.
        db.execSQL(DBConstants.query(DBConstants.TABLE_USER));
        db.execSQL(DBConstants.query(DBConstants.TABLE_LOCKS));
        db.execSQL(DBConstants.query(DBConstants.TABLE_SHARED_DEVICE_KEY));
        db.execSQL(DBConstants.queryLockHistory(DBConstants.TABLE_LOCK_HISTORY));
        db.execSQL(DBConstants.queryLockStatus(DBConstants.TABLE_LOCK_STATUS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
