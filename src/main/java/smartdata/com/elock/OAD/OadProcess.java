package smartdata.com.elock.OAD;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.fragment.FwUpdateFragment;

/**
 * Host side of TI's enhanced OAD: the target asks for the block size, takes the image identify
 * payload, then requests each block; ENABLE_IMG ends the run. FwUpdateFragment feeds in the
 * target's notifications.
 */
public class OadProcess {
    private static final byte OAD_REQ_GET_BLK_SZ = 0x01;
    private static final byte OAD_REQ_START_OAD = 0x03;
    private static final byte OAD_REQ_ENABLE_IMG = 0x04;

    public int oadBlockSize;
    private final MainActivity activity;
    private final FwUpdateFragment fragment;
    private byte[] image;
    private boolean programming = false;

    private OadProcess(MainActivity activity, FwUpdateFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static OadProcess newInstance(MainActivity activity, FwUpdateFragment fragment) {
        return new OadProcess(activity, fragment);
    }

    /**
     * Reads the image from the app's assets; returns its length, or -1.
     */
    public int readFile(String path) {
        try (InputStream in = activity.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            image = out.toByteArray();
            fragment.log("Image " + path + ": " + image.length + " bytes", false);
            return image.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean isProgramming() {
        return programming;
    }

    public void startProgramming() {
        programming = true;
        activity.setCharacteristicNotification(fragment.mCharIdentify, fragment.getCurrentLock(), true);
        activity.setCharacteristicNotification(fragment.mCharControl, fragment.getCurrentLock(), true);
        write(fragment.mCharControl, new byte[]{OAD_REQ_GET_BLK_SZ});
    }

    /**
     * Called after the control notification that ends the run; [ENABLE_IMG, 0] is success, and the
     * target then reboots.
     */
    public void stopProgramming() {
        byte[] last = fragment.mCharControl.getValue();
        fragment.setCompletingProcess(programming && last != null && last.length > 1
                && last[0] == OAD_REQ_ENABLE_IMG && last[1] == 0);
        programming = false;
    }

    public void setBlockSize(int blockSize) {
        oadBlockSize = blockSize;
    }

    /**
     * Image identify payload from the image header: id, BIM/meta versions, copy/CRC status,
     * image type and number, length and software version.
     */
    public void sendImageHeader() {
        byte[] payload = new byte[22];
        System.arraycopy(image, 0, payload, 0, 8);
        System.arraycopy(image, 12, payload, 8, 2);
        System.arraycopy(image, 16, payload, 10, 4);
        System.arraycopy(image, 24, payload, 14, 4);
        System.arraycopy(image, 32, payload, 18, 4);
        write(fragment.mCharIdentify, payload);
    }

    public void sendStartOAD() {
        write(fragment.mCharControl, new byte[]{OAD_REQ_START_OAD});
    }

    /**
     * Block = [block number, 4 bytes little-endian][image data]; the block size includes the number.
     */
    public void programBlock(int blockNo) {
        int dataSize = oadBlockSize - 4;
        int totalBlocks = (image.length + dataSize - 1) / dataSize;
        int offset = blockNo * dataSize;
        int length = Math.min(dataSize, image.length - offset);
        byte[] block = new byte[4 + length];
        for (int i = 0; i < 4; i++)
            block[i] = (byte) (blockNo >> (8 * i));
        System.arraycopy(image, offset, block, 4, length);
        write(fragment.mCharBlock, block);
        int progress = (blockNo + 1) * 100 / totalBlocks;
        fragment.updateProgressBar(progress);
        fragment.displayProgressText(progress + "%");
    }

    public void finalizeProgramming() {
        write(fragment.mCharControl, new byte[]{OAD_REQ_ENABLE_IMG});
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        activity.writeCharacteristic(characteristic, fragment.getCurrentLock());
    }
}
