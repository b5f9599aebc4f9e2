/*
 * Builds SQLite "create table if not exists" statements and holds the table and column names that
 * DBSource uses. The generic table has an autoincrement id and one blob column. The history table
 * adds a MAC address column so rows can be picked per lock. The status table keys rows by lock id.
 */
package smartdata.com.elock.db;

class DBConstants {
    private static final String COLUMN_ID = "_id";

    static final String TABLE_USER = "user";
    static final String OBJECT = "object";
    static final String TABLE_LOCKS = "locks";

    static final String TABLE_LOCK_HISTORY = "lock_history";
    static final String LOCK_ID_KEY = "lock_id";
    static final String MAC_ADDRESS = "mac_address";
    static final String LOCK_HISTORY_STATUS_KEY = "history_status";

    static final String TABLE_LOCK_STATUS = "lock_status";

    static final String TABLE_SHARED_DEVICE_KEY = "shared_device_key";


    static String queryLockHistory(String tableName) {
        return "create table if not exists " + tableName + "(" + COLUMN_ID +
                " integer primary key autoincrement, " + MAC_ADDRESS + " text, "
                + OBJECT + " blob);";
    }

    /**
     * Column order here (lock_id, mac_address, history_status) is what getLockHistoryStatus reads
     * by position 0, 1 and 2.
     */
    static String queryLockStatus(String tableName) {
        return "create table if not exists " + tableName + "(" + LOCK_ID_KEY +
                " integer primary key , " + MAC_ADDRESS + " text, "
                + LOCK_HISTORY_STATUS_KEY + " text);";
    }

    static String query(String tableName) {
        return "create table if not exists " + tableName + "(" + COLUMN_ID +
                " integer primary key autoincrement, " + OBJECT + " blob);";
    }


}
