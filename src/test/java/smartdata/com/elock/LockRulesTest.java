package smartdata.com.elock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import backend.Server;
import smartdata.com.elock.dataObject.AccessCodeInfo;
import smartdata.com.elock.dataObject.KeyFob;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.ShadowLockGatt;
import smartdata.com.elock.utils.Utility;

/** The rules the lock jobs rest on: status packets, battery levels, key derivation, command queue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class LockRulesTest {
    private static final String MAC = "C0:FF:EE:00:00:09";
    private static Server server;
    /**
     * Counts the accounts made so far. The backend keeps every account until the class ends, so
     * each test needs an e-mail no earlier test used.
     */
    private static int users;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Screens.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private LockRig rig() throws Exception {
        return new LockRig("rules" + users++ + "@example.com");
    }

    @Test
    public void statusPacketsSetLockStateAndBatteryLevel() throws Exception {
        LockRig rig = rig();
        rig.add(MAC, "Gate", "abcde1", 90, 0);
        LockInfoModelRecent lock = rig.lock(MAC);
        // Pairs of a raw battery byte and the level the model should show. The bands break between
        // 80/79, 76/75, 72/71 and 68/67. The value -56 (byte 200 read as signed) is expected to
        // land in level 4, the same as 67.
        int[][] levels = {{80, 0}, {79, 1}, {76, 1}, {75, 2}, {72, 2}, {71, 3}, {68, 3}, {67, 4}, {-56, 4}};
        for (int[] level : levels) {
            // Byte 0 set to 1 marks a status packet, and byte 3 carries the raw battery value.
            rig.main.onDataAvailable(new byte[]{1, 0, 1, (byte) level[0], 0, 0}, MAC);
            assertEquals("raw " + level[0], level[1], lock.getBattery_status());
        }
        // A packet that starts with 0 takes the lock state from byte 2, here 3. Its raw battery 80
        // maps to level 0.
        rig.main.onDataAvailable(new byte[]{0, 0, 3, 80, 0, 0}, MAC);
        assertEquals(3, lock.getLockState());
        // A packet that starts with 2 is expected to change neither value. The state stays 3 and
        // the level stays 0, even though raw 60 would map to level 4.
        rig.main.onDataAvailable(new byte[]{2, 0, 1, 60, 0, 0}, MAC);
        assertEquals(3, lock.getLockState());
        assertEquals(0, lock.getBattery_status());
    }

    @Test
    public void theKeysSavedWithTheLockAreTheOnesTheLockDerived() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        JsonObject saved = rig.serverLock(MAC);
        // The backend holds both keys as hex text, so they are turned back into bytes before
        // comparing.
        assertArrayEquals(lock.channelKey, Utility.hexStringToByteArray(saved.get("channelKey").getAsString()));
        assertArrayEquals(lock.macKey, Utility.hexStringToByteArray(saved.get("masterMacKey").getAsString()));
    }

    @Test
    public void queuedCommandsGoOutInOrderAndARefusedWriteIsRetried() throws Exception {
        LockRig rig = rig();
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        // Waits a second so the traffic that follows connecting has finished before the baseline
        // count is taken.
        rig.idle(1000);
        int sent = lock.commands.size();
        LockInfoModelRecent model = rig.lock(MAC);
        // Three calls in a row should add exactly two commands at the lock, 0x21 and then 0x20.
        // The lock should also end in state 2.
        rig.main.openLock(model);
        rig.main.readFirmwareVersion(model.getConnected_peripheral());
        rig.main.sendGetState(model);
        rig.until("both commands", () -> lock.commands.size() == sent + 2);
        assertEquals(Integer.valueOf(0x21), lock.commands.get(sent));
        assertEquals(Integer.valueOf(0x20), lock.commands.get(sent + 1));
        assertEquals(2, lock.state);
    }

    @Test
    public void queuedCommandsGoToTheirOwnLockAndALostLinkHoldsNoneBack() throws Exception {
        LockRig rig = rig();
        String other = "C0:FF:EE:00:00:0A";
        // Adds two locks with different master codes so that each has its own keys and its own
        // queue entries.
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0), second = rig.add(other, "Shed", "abcde2", 90, 0);
        rig.connect(lock);
        rig.connect(second);
        rig.idle(1000);
        rig.main.openLock(rig.lock(MAC));
        rig.main.openLock(rig.lock(other));
        // Both locks must open, which shows that each queued command reached the lock it was meant
        // for.
        rig.until("both open", () -> lock.state == 2 && second.state == 2);
        rig.main.sendGetState(rig.lock(MAC));
        // The first lock leaves range just after a command was queued for it. The test waits until
        // the model shows connection state 0.
        lock.outOfRange();
        rig.until("the link gone", () -> rig.lock(MAC).getLockConnectionState() == 0);
        int sent = second.commands.size();
        rig.main.sendGetState(rig.lock(other));
        // The second lock must still receive its new command. A command stuck on the lost link
        // must not block the queue.
        rig.until("the other lock's command", () -> second.commands.size() > sent);
    }

    @Test
    public void aLockWithKeyFobsAndAccessCodesSerializes() throws Exception {
        LockInfoModelRecent lock = new LockInfoModelRecent();
        lock.setKeyFob(new ArrayList<>(Collections.singletonList(new KeyFob())));
        lock.setAccessCode(new ArrayList<>(Collections.singletonList(new AccessCodeInfo())));
        // writeObject throws if any object reachable from the lock, key fobs and access codes
        // included, is not serializable. Passing means only that nothing was thrown.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(lock);
    }
}
