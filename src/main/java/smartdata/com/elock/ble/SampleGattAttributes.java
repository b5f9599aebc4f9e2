/*
 * Holds UUID strings for the lock's own service and characteristics and for the standard Bluetooth
 * ones it reads, and matches a discovered service against the lock service.
 */
package smartdata.com.elock.ble;

import android.bluetooth.BluetoothGattService;

/**
 * GATT UUIDs of the lock, as lower-case strings so they match UUID.toString().
 */
public class SampleGattAttributes {
    /**
     * These three are standard Bluetooth assigned numbers: the Device Information service,
     * Firmware Revision String, and the Client Characteristic Configuration descriptor.
     */
    public static final String DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_FIRMWARE_REVISION_STRING = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String WAND_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String LOCK_IV = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String LOCK_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String LOCK_READ = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String WAND_WRITE_ECDHE_PUBLIC_KEY = "0000fff4-0000-1000-8000-00805f9b34fb";

    public static boolean isLockService(BluetoothGattService service) {
        // This is a case-sensitive string comparison with the lower-case output of
        // UUID.toString().
        return WAND_UUID.equals(service.getUuid().toString());
    }
}
