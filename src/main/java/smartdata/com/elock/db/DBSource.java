/*
 * Persists app data in one SQLite database through a process-wide singleton. The user, lock list
 * and shared key are serialized to JSON with Gson and stored as bytes in a one-row table. That
 * table is dropped and recreated on each save and read back from its first row. Lock history is
 * one JSON blob per MAC address, replaced on each save, while lock status is stored as plain rows.
 * Public methods reach open() first, directly or through a helper, so the database field is set
 * before queries use it.
 */
package smartdata.com.elock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.dataObject.LockHistoryStatus;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.User;
import smartdata.com.elock.utils.Utility;

public class DBSource {


    private final DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private final Context context;
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static DBSource sInstance;

    private DBSource(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Lazily obtains a writable handle, and fetches a new one if a previous close left it shut, so
     * it can be called before every operation.
     */
    private void open() throws SQLException {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public static DBSource getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the long-lived instance holds no reference to the
            // calling activity or fragment.
            sInstance = new DBSource(context.getApplicationContext());
        }
        return sInstance;
    }

    private void createTable(String query) {
        open();
        database.execSQL(query);
    }

    private void dropTable(String tableName) {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Closes the helper and with it the database; the next open() fetches a new handle. Errors are
     * printed and swallowed.
     */
    private void closeDb() {
        try {
            dbHelper.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the name up in sqlite_master and returns true when at least one row matches. It uses
     * the database field directly, so open() must have run first, and any query error yields
     * false.
     */
    private boolean isTableExist(String tableName) {
        Cursor cursor = null;
        boolean tableExist = false;
        try {
            cursor = database.rawQuery("select DISTINCT name from sqlite_master where type='table' AND name= '"
                    + tableName + "'", null);
            if (cursor != null && cursor.getCount() > 0)
                tableExist = true;

        } catch (Throwable e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();

        }
        return tableExist;
    }


    /**
     * Deletes the database file named "padlock" through the context, then closes the helper; later
     * calls get a handle again through open().
     */
    public void clearDatabase() {
        try {
            context.deleteDatabase("padlock");
            closeDb();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private String getJson(Object object) {
        return Utility.getGson().toJson(object);
    }

    /**
     * Dropping and recreating before the insert leaves one row in the table, so a save replaces
     * the previous object instead of adding a second row. That is why the readers only look at the
     * first row.
     */
    private void saveDataInTable(String tableName, byte[] objects) {
        open();
        dropTable(tableName);
        createTable(DBConstants.query(tableName));
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBConstants.OBJECT, objects);
        database.insert(tableName, null, contentValues);
    }


    public void saveUser(User user) {
        try {
            saveDataInTable(DBConstants.TABLE_USER, getJson(user).getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row's blob decoded with the platform default charset, the same one
     * getBytes() used when saving. It returns null when the table is missing, empty or unreadable,
     * and callers must have called open() beforehand.
     */
    private String retrieveDataFromTable(String tableName) {
        String objectJson = null;
        Cursor cursor = null;
        if (isTableExist(tableName)) {
            try {
                cursor = database.rawQuery("select * from " + tableName, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(DBConstants.OBJECT));
                    objectJson = new String(blob);
                }
                cursor.close();
            } catch (Throwable e) {
                if (cursor != null)
                    cursor.close();
            }
        }
        return objectJson;
    }

    public User getUser() {
        try {
            open();

            String userJson = retrieveDataFromTable(DBConstants.TABLE_USER);
            // A null or empty JSON string, from a missing or empty table, falls through and the
            // method returns null.
            if (!Utility.isEmpty(userJson)) {
                return Utility.getGson().fromJson(userJson, User.class);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Unlike saveUser, this does not catch exceptions, so they reach the caller.
     */
    public void saveLocks(List<LockInfoModelRecent> locks) {
        saveDataInTable(DBConstants.TABLE_LOCKS, getJson(locks).getBytes());
    }

    /**
     * If the locks table was never created, the query throws, the error is printed and the empty
     * list is returned. A stored array is parsed through a TypeToken so Gson builds
     * LockInfoModelRecent elements rather than generic maps.
     */
    public ArrayList<LockInfoModelRecent> getLocks() {
        ArrayList<LockInfoModelRecent> list = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + DBConstants.TABLE_LOCKS, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(DBConstants.OBJECT));
                String locksJson = new String(blob);
                if (!Utility.isEmpty(locksJson)) {
                    list = Utility.getGson().fromJson(locksJson, new TypeToken<List<LockInfoModelRecent>>() {
                    }.getType());
                    return list;
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }


    /**
     * Creates the history table if needed, removes any rows for this address, then inserts the
     * whole list as one JSON blob. Each address therefore ends up with a single row holding its
     * full history.
     */
    public void saveLockHistory(String macAddress, List<LockHistory> history) {
        open();
        createTable(DBConstants.queryLockHistory(DBConstants.TABLE_LOCK_HISTORY));
        deleteLockHistory(macAddress);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBConstants.MAC_ADDRESS, macAddress);
        contentValues.put(DBConstants.OBJECT, getJson(history).getBytes());
        database.insert(DBConstants.TABLE_LOCK_HISTORY, null, contentValues);
    }

    public void saveLockHistory(String macAddress, LockHistory entry) {
        // The entry is flagged from the network state at the moment it is saved.
        entry.isSavedToServer = CommunicationManager.getInstance().isConnected();
        ArrayList<LockHistory> list = getLockHistory(macAddress);
        // New entries go to the front, so index 0 is the newest; a stored list [B, A] becomes [C,
        // B, A] after saving C.
        list.add(0, entry);
        saveLockHistory(macAddress, list);
    }

    /**
     * Deletion is skipped when the table does not exist yet, so a fresh database raises no query
     * error here.
     */
    public void deleteLockHistory(String macAddress) {
        open();
        if (isTableExist(DBConstants.TABLE_LOCK_HISTORY))
            database.delete(DBConstants.TABLE_LOCK_HISTORY, DBConstants.MAC_ADDRESS + "=?",
                    new String[]{macAddress});
    }

    /**
     * Reads only the blob column of rows matching the address and parses the first one. A missing
     * table or no match returns an empty list, which lets the single-entry save start a new
     * history.
     */
    public ArrayList<LockHistory> getLockHistory(String macAddress) {
        ArrayList<LockHistory> list = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            cursor = database.query(DBConstants.TABLE_LOCK_HISTORY,
                    new String[]{DBConstants.OBJECT},
                    DBConstants.MAC_ADDRESS + "=?", new String[]{String.valueOf(macAddress)}, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(DBConstants.OBJECT));
                String historyJson = new String(blob);
                if (!Utility.isEmpty(historyJson)) {
                    list = Utility.getGson().fromJson(historyJson, new TypeToken<List<LockHistory>>() {
                    }.getType());
                    return list;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }


    //========= shared device key ===============

    public void saveSharedDeviceKey(String key) {
        try {
            // The key is stored as a JSON string, so abc is saved as "abc" with quotes, and
            // getSharedDeviceKey parses it back to abc.
            saveDataInTable(DBConstants.TABLE_SHARED_DEVICE_KEY, getJson(key).getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getSharedDeviceKey() {
        try {
            open();
            String keyJson = retrieveDataFromTable(DBConstants.TABLE_SHARED_DEVICE_KEY);
            if (!Utility.isEmpty(keyJson)) {
                return Utility.getGson().fromJson(keyJson, String.class);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    public void deleteSharedDeviceKey() {
        // Once the table is gone, retrieveDataFromTable finds no table, so getSharedDeviceKey
        // returns null.
        dropTable(DBConstants.TABLE_SHARED_DEVICE_KEY);
    }

    //====== lock status table ===========

    public void saveLockStatus(String macAddress, String lockId, String historyStatus) {
        // Creates the status table on demand before inserting. Because lock_id is the integer
        // primary key, inserting an existing lock id adds no row, and insert returns -1 rather
        // than throwing; clearLockStatus empties the table.
        open();
        database.execSQL(DBConstants.queryLockStatus(DBConstants.TABLE_LOCK_STATUS));

        ContentValues contentValues = new ContentValues();
        contentValues.put(DBConstants.LOCK_ID_KEY, lockId);
        contentValues.put(DBConstants.MAC_ADDRESS, macAddress);
        contentValues.put(DBConstants.LOCK_HISTORY_STATUS_KEY, historyStatus);

        database.insert(DBConstants.TABLE_LOCK_STATUS, null, contentValues);
    }


    /**
     * Returns one LockHistoryStatus per row in cursor order; a missing or empty table yields an
     * empty list.
     */
    public ArrayList<LockHistoryStatus> getLockHistoryStatus() {
        ArrayList<LockHistoryStatus> list = new ArrayList<>();
        Cursor cursor = null;
        open();
        if (isTableExist(DBConstants.TABLE_LOCK_STATUS)) {
            try {
                cursor = database.rawQuery("select * from " + DBConstants.TABLE_LOCK_STATUS, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        LockHistoryStatus historyStatus = new LockHistoryStatus();
                        // Values are read by column position, matching the create order in
                        // DBConstants.queryLockStatus.
                        historyStatus.setLockId(cursor.getInt(0));
                        historyStatus.setMacAddress(cursor.getString(1));
                        historyStatus.setLockHistoryStatus(cursor.getString(2));
                        list.add(historyStatus);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {
                if (cursor != null)
                    cursor.close();
            }
        }
        return list;
    }


    /**
     * Removes every row while keeping the table; when the table does not exist nothing is done.
     */
    public void clearLockStatus() {
        open();
        if (isTableExist(DBConstants.TABLE_LOCK_STATUS))
            database.delete(DBConstants.TABLE_LOCK_STATUS, null, null);
    }

}
