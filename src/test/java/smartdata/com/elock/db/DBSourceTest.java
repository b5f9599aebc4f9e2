/*
 * Round-trips records through the DBSource singleton under Robolectric: a saved user, lock history
 * per MAC address, a shared device key and lock status rows. The database is cleared first so that
 * leftover rows cannot change the counts asserted below.
 */
package smartdata.com.elock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.dataObject.LockHistoryStatus;
import smartdata.com.elock.dataObject.User;

@RunWith(RobolectricTestRunner.class)
public class DBSourceTest {

    @Test
    public void savedRecordsReadBack() {
        DBSource db = DBSource.getInstance(RuntimeEnvironment.getApplication());
        db.clearDatabase();
        db.saveUser(new Gson().fromJson("{\"id\":7,\"name\":\"Ann\"}", User.class));
        assertEquals(7, db.getUser().getId());

        LockHistory older = new LockHistory();
        older.setEvent("Lock Close");
        LockHistory newer = new LockHistory();
        newer.setEvent("Lock Open");
        db.saveLockHistory("AA:BB", older);
        db.saveLockHistory("AA:BB", newer);
        List<LockHistory> history = db.getLockHistory("AA:BB");
        // The entry saved last is read back first, and a different address sees none of these
        // entries.
        assertEquals("Lock Open", history.get(0).getEvent());
        assertEquals(2, history.size());
        assertEquals(0, db.getLockHistory("CC:DD").size());

        db.saveSharedDeviceKey("K3Y");
        assertEquals("K3Y", db.getSharedDeviceKey());
        db.deleteSharedDeviceKey();
        // After deletion the key reads back as null, not as an empty string.
        assertNull(db.getSharedDeviceKey());

        // Saving the same address and lock id twice leaves a single status row, and its lock id,
        // given as the string "5", is read back as the number 5.
        db.saveLockStatus("AA:BB", "5", "delete");
        db.saveLockStatus("AA:BB", "5", "again");
        List<LockHistoryStatus> status = db.getLockHistoryStatus();
        assertEquals(1, status.size());
        assertEquals(5, status.get(0).getLockId());
        db.clearLockStatus();
        assertEquals(0, db.getLockHistoryStatus().size());
    }
}
