/*
 * Recognises TI's OAD service by comparing the service UUID string with a fixed lower-case UUID.
 */
package smartdata.com.elock.OAD;

import android.bluetooth.BluetoothGattService;

/**
 * TI's over-the-air download (OAD) service.
 */
public class TIOADProfile {
    private static final String OAD_SERVICE = "f000ffc0-0451-4000-b000-000000000000";

    public static boolean isOadService(BluetoothGattService service) {
        return OAD_SERVICE.equals(service.getUuid().toString());
    }
}
