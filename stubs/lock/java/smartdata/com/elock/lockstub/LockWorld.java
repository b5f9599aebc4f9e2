// Stand-in for the padlock hardware's surroundings: the locks in radio range of the phone, their
// advertisements, and the connections the phone opens to them.
package smartdata.com.elock.lockstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;

import smartdata.com.elock.R;

public class LockWorld {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public FakeLock add(String mac) {
        // A name the app's scan filter takes (BluetoothLeService.onLeScan).
        String name = RuntimeEnvironment.getApplication().getString(R.string.gino_key_fob);
        FakeLock lock = new FakeLock(mac, name + " " + mac.substring(12));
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
