// Stand-in for the padlock hardware's radio link: the GATT client shadow hands reads and writes to
// the FakeLock and delivers its answers and notifications later on the main looper, as a real
// link does; one operation at a time, like the platform.
package smartdata.com.elock.lockstub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt implements FakeLock.Link {
    @RealObject
    private BluetoothGatt gatt;
    private FakeLock lock;
    private boolean busy;
    private final Handler main = new Handler(Looper.getMainLooper());

    void attach(FakeLock lock) {
        this.lock = lock;
        lock.link = this;
        for (android.bluetooth.BluetoothGattService service : lock.services) {
            addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics())
                allowCharacteristicNotification(c);
        }
        main.post(() -> notifyConnection(lock.mac));
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        if (lock == null || lock.link != this || busy || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;
        byte[] value = lock.onRead(c.getUuid());
        busy = true;
        main.post(() -> {
            busy = false;
            c.setValue(value);
            getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        if (lock == null || lock.link != this || busy || c.getValue() == null || (c.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
            return false;
        busy = true;
        main.post(() -> {
            busy = false;
            getGattCallback().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
        });
        lock.onWrite(c.getUuid(), c.getValue().clone());
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        release();
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        release();
    }

    private void release() {
        if (lock != null && lock.link == this)
            lock.link = null;
    }

    @Override
    public void notify(BluetoothGattCharacteristic c, byte[] value) {
        // The value reaches onCharacteristicChanged even if the app never called
        // setCharacteristicNotification for c or wrote its CCCD descriptor. On a real link the
        // peripheral sends only after the CCCD is written, and Android passes on only the
        // characteristics registered for notification.
        main.post(() -> {
            if (lock.link == this) {
                c.setValue(value);
                getGattCallback().onCharacteristicChanged(gatt, c);
            }
        });
    }

    @Override
    public void drop() {
        release();
        main.post(() -> notifyDisconnection(lock.mac));
    }
}
