// Stand-in for the padlock hardware's surroundings: the locks in radio range of the phone, their
// advertisements, and the connections the phone opens to them.
package smartdata.com.elock.lockstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;

public class LockWorld {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public FakeLock add(String mac) {
        FakeLock lock = new FakeLock(mac, "MoKoo " + mac.substring(12));
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(lock.name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> ((ShadowLockGatt) Shadow.extract(gatt)).attach(lock));
        return lock;
    }

    /** One advertisement of the lock, heard by every running scan. */
    public void advertise(FakeLock lock) {
        BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(device, -50, lock.scanRecord());
    }
}
