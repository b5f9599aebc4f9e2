/*
 * Drives the drawer's tutorial and the over-the-air firmware update under Robolectric, each test
 * building a LockRig around MainActivity from its own e-mail address. One update test runs the
 * whole flow from the lock's settings against a FakeLock through ShadowLockGatt. The other builds
 * the update GATT service by hand, feeds the app each notification and checks every packet it
 * writes back against the bundled firmware image. The backend Server is shared by the class.
 */
package smartdata.com.elock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import backend.Server;
import smartdata.com.elock.fragment.FwUpdateFragment;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.fragment.LockSettingFragment;
import smartdata.com.elock.lockstub.FakeLock;
import smartdata.com.elock.lockstub.ShadowLockGatt;

/** The firmware update and the tutorial, run from their screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    private static final String MAC = "C0:FF:EE:00:00:08", OAD_MAC = "C0:FF:EE:00:00:09";
    private static Server server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Screens.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void theDrawersTutorialOpensTheTutorialAndReturnsToTheLockList() throws Exception {
        LockRig rig = new LockRig("tutorial@example.com");
        NavigationView drawer = rig.main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.tutorial, 0);
        // started returns the intent MainActivity launched, and the test builds the tutorial from
        // it, since Robolectric records a started activity without running it.
        Intent intent = Screens.started(rig.main, TutorialActivity.class);
        // Pausing first mirrors the tutorial covering MainActivity, so the resume after done
        // exercises the way back.
        rig.controller.pause();
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        Screens.click(tutorial.get().findViewById(R.id.done_tv));
        assertTrue(tutorial.get().isFinishing());
        rig.controller.resume();
        rig.until("the lock list scanning again", () -> rig.main.currentFragment instanceof LockListFragment && rig.scanning());
    }

    @Test
    @Config(shadows = ShadowLockGatt.class)
    public void anOldLockIsUpdatedOverTheAirFromItsSettings() throws Exception {
        LockRig rig = new LockRig("firmware@example.com");
        FakeLock lock = rig.add(MAC, "Gate", "abcde1", 90, 0);
        rig.connect(lock);
        rig.openSettings(MAC);
        rig.click(R.id.firmware_update_textview);
        rig.until("the update page", () -> rig.main.currentFragment instanceof FwUpdateFragment);
        assertEquals("1.10", text(rig, R.id.lock_version_tv));
        assertEquals("1.11", text(rig, R.id.update_version_tv));
        assertEquals(rig.main.getString(R.string.connected), text(rig, R.id.ble_state));
        // The app unlocks the lock by itself once the update page opens, and the prompt waits
        // until the shackle is pulled open.
        rig.until("the lock unlocked for the update", () -> lock.state == 2);
        assertEquals(rig.main.getString(R.string.closed_open_lock), text(rig, R.id.lock_state));
        lock.pullShackle();
        rig.until("the update prompt", () -> dialogSays(rig.main.getString(R.string.update_is_ready)));
        assertEquals(rig.main.getString(R.string.opened), text(rig, R.id.lock_state));
        rig.confirm();
        // Confirming sends command 0x01 and the lock drops the link; advertising it again lets the
        // app reconnect and send the image.
        rig.until("the lock restarted for the update", () -> lock.commands.contains(0x01) && !lock.connected());
        assertEquals(rig.main.getString(R.string.disconnected), text(rig, R.id.ble_state));
        rig.world.advertise(lock);
        rig.until("the image sent and enabled", () -> dialogSays(rig.main.getString(R.string.firmware_updated_successfully)));
        assertEquals(100, ((SeekBar) rig.view(R.id.seek_bar)).getProgress());
        assertEquals("1.11", lock.firmware);
        rig.confirm();
        // Closing the success dialog returns to the lock's settings, where a new connection reads
        // the updated version.
        rig.until("back on the settings page", () -> rig.main.currentFragment instanceof LockSettingFragment);
        rig.connect(lock);
        rig.until("the new version shown", () -> "1.11".equals(text(rig, R.id.text_firmware_version)));
    }

    private static String text(LockRig rig, int id) {
        return ((TextView) rig.view(id)).getText().toString();
    }

    private static boolean dialogSays(String message) {
        // getLatestDialog is null until a dialog appears, and a dismissed one must not count,
        // hence both checks.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
    }

    /** Image header → identify payload; block n → [n as u32 LE][bytes from n·(size−4)], past 255 too. */
    @Test
    public void theImageHeaderAndTheNumberedBlocksGoOutAsTheTargetAsks() throws Exception {
        // The first part checks the bundled image's own header: marker text, a CRC32 of everything
        // from byte 12 on, the total length and the version text.
        byte[] image = readImage();
        ByteBuffer header = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(image, 12, image.length - 12);
        assertEquals("OAD IMG ", new String(image, 0, 8, StandardCharsets.US_ASCII));
        // The stored CRC is read as a signed int and masked to unsigned before comparing with
        // CRC32's value.
        assertEquals(crc.getValue(), header.getInt(8) & 0xffffffffL);
        assertEquals(image.length, header.getInt(24));
        assertEquals("1.11", new String(image, 32, 4, StandardCharsets.US_ASCII));

        LockRig rig = new LockRig("oad-rules@example.com");
        savedLock(rig, OAD_MAC, "1.10");
        BluetoothGattService oad = oadService();
        BluetoothGattCharacteristic identify = oad.getCharacteristic(OAD_UUID(0xffc1));
        BluetoothGattCharacteristic control = oad.getCharacteristic(OAD_UUID(0xffc5));
        BluetoothGatt[] link = new BluetoothGatt[1];
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OAD_MAC);
        shadowOf(device).setName(rig.main.getString(R.string.gino_key_fob) + " OAD");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            link[0] = gatt;
            shadowOf(gatt).addDiscoverableService(oad);
            // Connection is reported later on the main looper, after connectGatt has returned the
            // object the app keeps.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(OAD_MAC));
        });
        rig.main.openUpdateFirmwarePage(0);
        rig.until("the update page", () -> rig.main.currentFragment instanceof FwUpdateFragment);
        // Every registered scan callback receives the device, so whichever one the update page
        // started sees it.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            scan.onLeScan(device, -50, new byte[]{2, 1, 6, 7, (byte) 0xff, (byte) 0xc0, (byte) 0xc1, 0, 0, 90, 0});
        rig.until("the update prompt", () -> MainActivity.isOadImg && dialogSays(rig.main.getString(R.string.update_is_ready)));
        rig.confirm();
        // Confirming the prompt makes the app's first write a single byte, before any image data.
        assertArrayEquals(new byte[]{0x01}, shadowOf(link[0]).getLatestWrittenBytes());

        // Each notify delivers the target's message and runs the app's reply, which the next line
        // reads as the latest write.
        notify(link[0], control, 0x01, 6, 0);
        byte[] identity = shadowOf(link[0]).getLatestWrittenBytes();
        assertEquals("OAD IMG ", new String(identity, 0, 8, StandardCharsets.US_ASCII));
        // The identify payload is laid out differently from the file header: length at offset 14
        // and version text at 18, against 24 and 32 in the file.
        assertEquals(image.length, ByteBuffer.wrap(identity, 14, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("1.11", new String(identity, 18, 4, StandardCharsets.US_ASCII));
        notify(link[0], identify, 0x00);
        assertArrayEquals(new byte[]{0x03}, shadowOf(link[0]).getLatestWrittenBytes());

        // Block requests carry the block number in bytes 2 and 3, low byte first; block 0 must
        // come back as four zero index bytes and the image's first two bytes.
        notify(link[0], control, 0x12, 0, 0, 0, 0, 0);
        assertArrayEquals(new byte[]{0, 0, 0, 0, image[0], image[1]}, shadowOf(link[0]).getLatestWrittenBytes());
        int last = (image.length + 1) / 2 - 1; // 2 data bytes a block: 278 blocks
        // With 278 blocks last is 277, so the request carries 0x15 and 0x01 and the reply the
        // image bytes at 554 and 555, which also shows numbers above 255 survive.
        notify(link[0], control, 0x12, 0, last & 0xff, last >> 8, 0, 0);
        assertArrayEquals(new byte[]{(byte) last, (byte) (last >> 8), 0, 0, image[2 * last], image[2 * last + 1]},
                shadowOf(link[0]).getLatestWrittenBytes());
        assertEquals(100, ((SeekBar) rig.view(R.id.seek_bar)).getProgress());
        assertEquals("100%", ((TextView) rig.view(R.id.seek_bar_text)).getText().toString());
        notify(link[0], control, 0x12, 0x0E);
        // A final control notification gets a single-byte answer from the app, ending the
        // exchange.
        assertArrayEquals(new byte[]{0x04}, shadowOf(link[0]).getLatestWrittenBytes());
    }

    private static byte[] readImage() throws Exception {
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("raw/firmware.bin")) {
            // The image must fit this 4096-byte buffer: once it is full read returns 0 and the
            // loop ends, as it also does on -1 at the end of the stream.
            byte[] all = new byte[4096];
            int n = 0, r;
            while ((r = in.read(all, n, all.length - n)) > 0)
                n += r;
            return Arrays.copyOf(all, n);
        }
    }

    /** A lock of the user's, saved on the backend stand-in with that firmware, on the list. */
    private static void savedLock(LockRig rig, String mac, String firmware) throws Exception {
        JsonObject lock = new JsonObject();
        lock.addProperty("user_id", rig.user.getId());
        lock.addProperty("device", mac);
        lock.addProperty("deviceName", "Gate");
        lock.addProperty("user_type", "admin");
        lock.addProperty("firmwareVersion", firmware);
        assertEquals(1, Screens.post("addDevice", lock).get("status").getAsInt());
        rig.refresh();
        rig.until("the lock on the list", () -> rig.lock(mac) != null);
    }

    private static UUID OAD_UUID(int id) {
        // Puts the 16-bit id as four lowercase hex digits into a fixed base, so 0xffc1 gives
        // f000ffc1-0451-4000-b000-000000000000.
        return UUID.fromString(String.format("f000%04x-0451-4000-b000-000000000000", id));
    }

    private static BluetoothGattService oadService() {
        // Identify and control accept writes and can notify, while 0xffc2 takes writes without
        // response only.
        BluetoothGattService service = new BluetoothGattService(OAD_UUID(0xffc0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        service.addCharacteristic(new BluetoothGattCharacteristic(OAD_UUID(0xffc1), write | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(OAD_UUID(0xffc2), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(OAD_UUID(0xffc5), write | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        return service;
    }

    /** The target's notification on that characteristic. */
    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            value[i] = (byte) bytes[i];
        // The value is set on the characteristic itself, since onCharacteristicChanged passes that
        // object and the app reads the value from it.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        // Idling runs whatever the app posted in reply, so its write is recorded before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
