/*
 * Robolectric tests of what a user does with a lock from the lock list: adding and linking it, its
 * row on the list, opening and closing it, single-use proximity, settings, deleting it as admin or
 * as a shared user, a delete that is sent again after failing, clock setting with event upload,
 * and the low-battery alert. Each test signs in a fresh account named after itself through a
 * LockRig, with FakeLock standing in for the hardware and a local backend behind it. Several tests
 * stop that backend to make calls fail and then start it again through Screens.backend(), so the
 * static server field always holds the backend currently running.
 */
package smartdata.com.elock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import smartdata.com.elock.ble.BluetoothLeService;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.ShadowLockGatt;

/** The lock jobs, each run from the lock list against the lock and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class LockJobsTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Tests that stop the backend start a new one and assign it here, so stopBackend always stops
     * the one that is running.
     */
    private static Server server;
    @Rule
    public TestName name = new TestName();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Screens.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private LockRig rig() throws Exception {
        // Naming the account after the test keeps the records of each test apart on the shared
        // backend.
        return new LockRig(name.getMethodName() + "@example.com");
    }

    @Test
    public void addALockLinksItAndSavesItToTheList() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 2);
        // The lock stores the code it was given in upper case.
        assertEquals("ABCDE1", lock.codes.get(0));
        assertFalse(lock.connected());
        // After linking, the app drops the connection and broadcasts ACTION_GATT_DISCONNECTED
        // carrying the lock's address.
        assertTrue(shadowOf(rig.main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> MAC.equals(
                i.getStringExtra(BluetoothLeService.MAC)) && BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(i.getAction())));
        // A positive id shows that the list was reloaded from the server after the lock was saved.
        rig.until("the list reloaded", () -> rig.lock(MAC).getId() > 0);
        JsonObject saved = rig.serverLock(MAC);
        assertEquals("Gate", saved.get("deviceName").getAsString());
        // With 2 as the last argument to add, both proximity flags are saved as true.
        assertTrue(saved.get("isProximityOn").getAsBoolean() && saved.get("isProximityAlwaysOn").getAsBoolean());
        assertEquals("Gate", text(rig.row(MAC), R.id.name));
    }

    @Test
    public void theListShowsConnectionStateBatteryAndLabelAndRefreshes() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 70, 0);
        View row = rig.row(MAC);
        // The battery icon stays hidden until the lock has connected.
        assertEquals(View.GONE, row.findViewById(R.id.img_battery).getVisibility());
        rig.connect(lock);
        row = rig.row(MAC);
        assertEquals(1, rig.lock(MAC).getLockState());
        // For a fake lock at 70, the app reports lock state 1 and battery status 3 once connected.
        assertEquals(3, rig.lock(MAC).getBattery_status());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_battery).getVisibility());
        assertEquals(rig.main.getString(R.string.press_green_circle_open_lock), text(row, R.id.textViewHelpText));
        JsonObject rename = new JsonObject();
        rename.addProperty("action", "update");
        rename.addProperty("device_id", rig.serverLock(MAC).get("id").getAsInt());
        rename.addProperty("deviceName", "Shed");
        // The rename is made on the server only, so the new name appears only after the refresh
        // below.
        Screens.post("addDevice", rename);
        rig.refresh();
        rig.until("the new name", () -> "Shed".equals(rig.lock(MAC).getDeviceName()));
        assertEquals("Shed", text(rig.row(MAC), R.id.name));
    }

    @Test
    public void tappingTheCircleOpensAndClosesTheLock() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        rig.tap(MAC);
        // Each tap toggles the lock: state 2 is open and 1 is closed, in both the fake lock and
        // the app.
        rig.until("the lock open", () -> lock.state == 2 && rig.lock(MAC).getLockState() == 2);
        rig.tap(MAC);
        rig.until("the lock closed", () -> lock.state == 1 && rig.lock(MAC).getLockState() == 1);
    }

    @Test
    public void aSingleUseProximityLockOpensOnItsButtonOnce() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 1);
        rig.connect(lock);
        // With 1 as the last argument to add, the lock opens by itself once connected.
        rig.until("the lock opened on approach", () -> lock.state == 2);
        lock.pullShackle();
        rig.until("the single use spent", () -> rig.lock(MAC).isSingleUseUsed());
        lock.pushShackle();
        // Pushing the shackle back puts the lock to sleep, which ends the connection.
        rig.until("the lock asleep", () -> !lock.connected());
        rig.connect(lock);
        lock.pressButton();
        rig.idle(2000);
        // After the single use is spent, pressing the button and waiting two seconds leaves the
        // lock closed.
        assertEquals(1, lock.state);
    }

    @Test
    public void lockSettingsSaveNameMasterCodeAndProximity() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 2);
        rig.connect(lock);
        rig.openSettings(MAC);
        // The firmware version shown is the one read from the connected fake lock.
        assertEquals("1.10", text(rig.main.currentFragment.getView(), R.id.text_firmware_version));
        assertEquals(View.VISIBLE, rig.view(R.id.battery_image).getVisibility());
        ((EditText) rig.view(R.id.edittext_lockname)).setText("Shed");
        ((EditText) rig.view(R.id.edittext_master_code)).setText("newcode1");
        // Proximity was on for this lock, so this click switches it off, as the assertion below
        // checks.
        rig.click(R.id.proximity_on);
        rig.click(R.id.done);
        rig.confirm();
        // The new master code reaches the lock in upper case before the server saves it.
        rig.until("the new code in the lock", () -> "NEWCODE1".equals(lock.codes.get(0)));
        rig.until("the settings saved", () -> "Shed".equals(rig.serverLock(MAC).get("deviceName").getAsString()));
        JsonObject saved = rig.serverLock(MAC);
        assertEquals("NEWCODE1", saved.get("secretCode").getAsString());
        assertFalse(saved.get("isProximityOn").getAsBoolean());
    }

    @Test
    public void deletingAnAdminLockResetsItThenRemovesIt() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        rig.openSettings(MAC);
        rig.click(R.id.textview_delete_device);
        rig.confirm();
        rig.until("the lock removed", () -> rig.serverLocks().size() == 0);
        // Deleting as admin clears every code in the lock and sends it command 0x10 before the
        // server record goes away.
        assertTrue(lock.codes.isEmpty());
        assertTrue(lock.commands.contains(0x10));
    }

    @Test
    public void aDeleteWhoseServerTimeCallFailsLeavesTheLockAndHidesTheProgress() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        rig.openSettings(MAC);
        // With the backend stopped, the server time call made by the delete fails.
        server.stop();
        try {
            rig.click(R.id.textview_delete_device);
            rig.confirm();
            rig.until("the failure told", () -> rig.main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            // The failure toast is shown and the progress bar is hidden again.
            assertEquals(View.GONE, rig.view(R.id.progress_bar).getVisibility());
        } finally {
            // Runs even if an assertion fails, so the tests after this one still have a backend.
            server = Screens.backend();
        }
        // The lock never got command 0x10, so a failed delete leaves the lock as it was.
        assertFalse(lock.commands.contains(0x10));
    }

    @Test
    public void aSharedLockIsRemovedFromTheServerOnly() throws Exception {
        LockRig rig = rig();
        addShared(rig.user.getId());
        rig.refresh();
        rig.until("the shared lock", () -> rig.lock(MAC) != null);
        // As a shared user the delete only removes the server record.
        deleteFromSettings(rig, MAC);
        rig.until("the lock removed", () -> rig.serverLock(MAC) == null);
    }

    @Test
    public void aDeleteTheServerMissedIsSentAgain() throws Exception {
        server.stop();
        server = Screens.backend(); // a fresh store, so that the same records get the same ids again
        LockRig rig = rig();
        addShared(rig.user.getId());
        rig.refresh();
        rig.until("the shared lock", () -> rig.lock(MAC) != null);
        // The local id is kept so the queued delete can be matched to it later.
        int id = rig.lock(MAC).getId();
        server.stop();
        deleteFromSettings(rig, MAC);
        DBSource db = DBSource.getInstance(rig.main);
        // With the backend down, the delete is stored in the local database and holds this lock's
        // id.
        rig.until("the delete queued", () -> db.getLockHistoryStatus().size() == 1);
        assertEquals(id, db.getLockHistoryStatus().get(0).getLockId());
        server = Screens.backend();
        // The fresh store gives the recreated account the same id, so the earlier records match it
        // again.
        assertEquals(rig.user.getId(), Screens.account("Ann", rig.user.getEmail(), "secret1").getId());
        addShared(rig.user.getId());
        // Adding the lock again on the fresh store gives it the same id the queued delete refers
        // to.
        assertEquals(id, rig.serverLock(MAC).get("id").getAsInt());
        // Pausing and resuming the activity makes the app send the queued delete again; the wait
        // checks that the server record is gone and the queue is empty.
        rig.controller.pause().resume();
        rig.until("the lock removed", () -> rig.serverLock(MAC) == null && db.getLockHistoryStatus().isEmpty());
    }

    private static void addShared(int userId) throws Exception {
        JsonObject shared = new JsonObject();
        shared.addProperty("action", "add");
        shared.addProperty("user_id", userId);
        shared.addProperty("device", MAC);
        shared.addProperty("deviceName", "Shared");
        // A shared lock is saved with user_type user rather than admin.
        shared.addProperty("user_type", "user");
        shared.addProperty("usage", 65535);
        shared.addProperty("isDisplaying", true);
        Screens.post("addDevice", shared);
    }

    private void deleteFromSettings(LockRig rig, String mac) {
        rig.openSettings(mac);
        rig.click(R.id.textview_delete_device);
        rig.confirm();
    }

    @Test
    public void onConnectionTheClockIsSetAndStoredEventsAreUploaded() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        // The fake lock's clock is set to read 1_600_000_001 seconds right now, far from the
        // phone's time.
        lock.clockOffset = 1_600_000_001L - System.currentTimeMillis() / 1000;
        lock.enterCode("abcde1");
        lock.pushShackle();
        // These actions are recorded while the lock is not connected; the test expects two of
        // them, an open with code and a wrong code, to be uploaded.
        lock.enterCode("wrong");
        rig.connect(lock);
        // Connecting sets the lock's clock to the phone's time, within 5 seconds.
        rig.until("the clock set", () -> Math.abs(lock.clockOffset) < 5);
        JsonObject query = new JsonObject();
        query.addProperty("mac_address", MAC);
        // The status must be 1 before the records are read.
        rig.until("the events uploaded", () -> Screens.post("getHistory", query).get("status").getAsInt() == 1
                && Screens.post("getHistory", query).getAsJsonObject("data").getAsJsonArray("records").size() == 2);
        String events = Screens.post("getHistory", query).toString();
        assertTrue(events, events.contains(rig.main.getString(R.string.open_with_code)));
        assertTrue(events, events.contains(rig.main.getString(R.string.wrong_secret_code)));
    }

    @Test
    public void aConnectedLockWithALowBatteryRaisesTheAlert() throws Exception {
        LockRig rig = rig();
        // At a battery of 60, connecting shows an alert whose message is the lock name followed by
        // low_battery_level_message.
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 60, 0);
        rig.connect(lock);
        rig.until("the alert", () -> ShadowAlertDialog.getLatestDialog() != null && shadowOf(
                (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .equals("Gate" + rig.main.getString(R.string.low_battery_level_message)));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
