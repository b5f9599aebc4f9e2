/*
 * Receives Bluetooth LE GATT events for a lock: service discovery and characteristic reads, writes
 * and changes. It also receives raw byte payloads keyed by device address (data, IV arrays,
 * history, firmware version) and connection-state changes reported with the lock's model.
 */
package smartdata.com.elock.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import smartdata.com.elock.dataObject.LockInfoModelRecent;

public interface BLECallback {

    void onLeServiceDiscovered(BluetoothGatt gatt);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onDataAvailable(byte[] value,String address);

    void saveIvArray(byte[] value,String address,boolean isfirst);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void saveLockHistory(byte[] value,String address);

    void saveFirmwareVersion(BluetoothGattCharacteristic characteristic, String address);



 void handleDeviceConnectState(LockInfoModelRecent lockInfoModel);
}
