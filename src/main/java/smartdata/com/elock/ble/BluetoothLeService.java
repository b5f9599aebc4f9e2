/*
 * Scans for BLE devices, connects to them, keeps their GATT objects by MAC address and sends
 * encrypted lock commands while routing GATT replies back to a static BLECallback. Each command is
 * built by LockCommand (pad, sign, encrypt), which also advances and persists the lock's IV, then
 * goes into arr_packets, where a Handler loop retries the head packet every 100 ms until a write
 * is accepted. GATT callbacks take one of two paths chosen by MainActivity.isOadImg: a serialized
 * characteristicQueue of reads, writes and descriptor writes, or handleBLEResponse, which
 * dispatches by characteristic UUID. initialize must run before anything else, since it sets the
 * context, the adapter and the static instance that getInstance returns.
 */
package smartdata.com.elock.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.OAD.Util;
import smartdata.com.elock.R;
import smartdata.com.elock.SplashActivity;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.BLECallback;
import smartdata.com.elock.utils.Utility;

public class BluetoothLeService extends Service {
    private String TAG = "BluetoothLeService";
    private BluetoothAdapter _bluetoothAdapter;
    /**
     * Static and replaced on every getInstance call, so only the last caller gets events; the GATT
     * callbacks and IV saving call it directly, so it must be set before any connection reports
     * back.
     */
    private static BLECallback _bleCallback;
    private final IBinder mBinder = new LocalBinder();
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    private BluetoothManager mBluetoothManager;
    private boolean bleScanRunning = false;
    /**
     * Assigned only in initialize, so getInstance returns null until the bound service has been
     * initialized.
     */
    private static BluetoothLeService bluetoothLeService;
    public static final String ACTION_GATT_CONNECTED = "com.elock.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.elock.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DEVICE_SCANNED = "com.elock.ACTION_DEVICE_SCANNED";
    public static final String DEVICE = "DEVICE";
    public static final String SCAN_DATA = "SCAN_DATA";
    public static final String MAC = "MAC";
    /**
     * The lock that sendDataSecurity writes to; command methods set it, and the send runnable
     * resets it from the head packet before every attempt, so the queued pair decides the real
     * target.
     */
    private LockInfoModelRecent _connectedLockInfo;
    /**
     * A Handler built without a Looper argument uses the looper of the thread that constructs the
     * service, so the send runnable and every clear of arr_packets run on that thread.
     */
    private Handler _handler = new Handler();
    /**
     * FIFO of encrypted command buffers, each paired with the lock it was built for; the head
     * stays in place until a write of it is accepted.
     */
    private ArrayList<Pair<byte[], LockInfoModelRecent>> arr_packets = new ArrayList<>();
    private Context _context;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning the same LocalBinder lets bound clients call getService and then use this
        // object directly.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     */
    public void initialize(Context context) {
        this._context = context;
        // getInstance hands out this reference; before this line it returns null.
        bluetoothLeService = this;
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // Looked up only once; if the manager or adapter is missing, _bluetoothAdapter stays
            // null, so isEnabled returns false and checkBLESupport reports no support.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null) {
                _bluetoothAdapter = mBluetoothManager.getAdapter();
            }
        }
    }

    public boolean isScanRunning() {
        return this.bleScanRunning;
    }

    /**
     * The reply arrives later in onCharacteristicRead and, outside OAD mode, reaches
     * saveFirmwareVersion through handleBLEResponse; a missing service or characteristic (for
     * example, before discovery) returns silently.
     */
    public void readFirmwareVersion(BluetoothGatt gatt) {
        if (AppDecisionConfig.log)
            Log.e(TAG, "************ Reading firmware version ************************");
        BluetoothGattService mService = gatt.getService(UUID.fromString(SampleGattAttributes.DEVICE_INFORMATION));
        if (mService == null)
            return;
        BluetoothGattCharacteristic mChar = mService.getCharacteristic(UUID.fromString(SampleGattAttributes.DEVICE_FIRMWARE_REVISION_STRING));
        if (mChar == null)
            return;
        Boolean status = readCharacteristic(mChar, gatt);
        if (status) {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read request sent");
        } else {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read request failure");
        }
    }

    public void requestLockHistory(LockInfoModelRecent lockInfoModel) {
        if (AppDecisionConfig.log)
            Log.e(TAG, "************ Reading Lock History ************************");
        // Uses the GATT stored on the lock model, so the lock must already be connected and
        // discovered for getService to find anything.
        BluetoothGatt gatt = lockInfoModel.getConnected_peripheral();
        BluetoothGattService mService = gatt.getService(UUID.fromString(SampleGattAttributes.WAND_UUID));
        if (mService == null)
            return;
        // handleBLEResponse matches this same literal to route the reply to saveLockHistory, so
        // both strings must change together.
        BluetoothGattCharacteristic mChar = mService.getCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
        if (mChar == null)
            return;
        Boolean status = readCharacteristic(mChar, gatt);
        if (status) {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read history request sent");
        } else {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read history request failure");
        }
    }

    /**
     * The reply is saved through saveIvArray with the flag true, while IVs produced by building
     * commands are saved with false.
     */
    public void readInitializationVectorValue(BluetoothGatt gatt) {
        if (AppDecisionConfig.log)
            Log.e(TAG, "************ Reading IV value ************************");
        BluetoothGattService mService = gatt.getService(UUID.fromString(SampleGattAttributes.WAND_UUID));
        if (mService == null)
            return;
        BluetoothGattCharacteristic mChar = mService.getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_IV));
        if (mChar == null)
            return;
        Boolean status = readCharacteristic(mChar, gatt);
        if (status) {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read request sent");
        } else {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Read request failure");
        }
    }

    /**
     * Any Throwable is only printed, including the NullPointerException raised when initialize
     * found no adapter.
     */
    public void tryToEnableBT() {
        try {
            _bluetoothAdapter.enable();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the shared callback as a side effect, even when the caller only wants the instance.
     */
    public static BluetoothLeService getInstance(BLECallback bleCallback) {
        BluetoothLeService._bleCallback = bleCallback;
        return bluetoothLeService;
    }

    public interface BLECallbackStateChenged {
        void onCharectersticsChanged(byte[] _data);
    }

    BLECallbackStateChenged mChanged;

    /**
     * Needs initialize first, because both the feature check and the toasts use _context.
     */
    public boolean checkBLESupport() {
        if (!_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(_context, "Ble not supported", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_bluetoothAdapter == null) {
            Toast.makeText(_context, "error ble no support", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean isEnabled() {
        // True only when an adapter exists and is switched on.
        return !(_bluetoothAdapter == null || !_bluetoothAdapter.isEnabled());
    }

    public void startBleScan() {
        SplashActivity.writeLog(TAG, "Bluetooth enable status: " + isEnabled());
        // The flag keeps the same callback from being registered twice; the else branch is also
        // taken when Bluetooth is off, not only when a scan is running.
        if (!bleScanRunning && isEnabled()) {
            bleScanRunning = true;
            _bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Bluetooth scan already running");
        }
    }

    public void stopBLEScan() {
        // Stops only a scan this service started, so a second call does nothing.
        if (bleScanRunning) {
            bleScanRunning = false;
            _bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * The RSSI argument is dropped; only the device and the raw advertisement record are used.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            (device, rssi, scanRecord) -> onLeScanResult(device, scanRecord);

    // Broadcasts scanned locks and key fobs together with their scan record
    private void onLeScanResult(final BluetoothDevice device,
                                byte[] scanRecord) {
        // Filtering is by name, so devices that advertise no name are skipped before any match.
        if (device == null || device.getName() == null) return;
        SplashActivity.writeLog(TAG, "Scan device found: Name -> " + device.getName());
        // Substring match on one fixed marker or on the key-fob string resource; a match is
        // broadcast with the device under DEVICE and the raw record under SCAN_DATA.
        if (device.getName().contains("MoKoo") || device.getName().contains(_context.getString(R.string.gino_key_fob))) {
            Intent intent = new Intent(ACTION_DEVICE_SCANNED);
            intent.putExtra(DEVICE, device);
            intent.putExtra(SCAN_DATA, scanRecord);
            sendBroadcast(intent);
        }
    }

    /**
     * Latest GATT per MAC address, filled when a connection comes up; a reconnect replaces the
     * earlier entry for that address.
     */
    private HashMap<String, BluetoothGatt> gattMap = new HashMap<>();

    /**
     * Returns true as soon as the request is issued, not when the link is up; the outcome arrives
     * in mGattCallback, which stores the GATT in gattMap. With autoConnect false, Android makes a
     * direct connection attempt instead of waiting in the background.
     */
    public boolean connectBLE(String address) {
        if (_bluetoothAdapter != null && address != null) {
            final BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                return false;
            }
            device.connectGatt(_context, false, mGattCallback);
            SplashActivity.writeLog(TAG, address + " Connect request sent: " + new Date());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for an address that has never connected in this service.
     */
    public BluetoothGatt getBluetoothGatt(String mac) {
        if (gattMap != null) {
            if (gattMap.containsKey(mac)) {
                return gattMap.get(mac);
            }
        }
        return null;
    }

    private void addGattInHashMap(BluetoothGatt gatt) {
        String addr = gatt.getDevice().getAddress();
        gattMap.remove(addr);
        gattMap.put(addr, gatt);
    }

    /**
     * One callback object serves every connection made by connectBLE, so each method tells devices
     * apart only through the gatt argument.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            SplashActivity.writeLog(TAG, "onConnectionStateChange: " + newState + " : " + new Date());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (AppDecisionConfig.log)
                    Log.e(TAG, gatt.getDevice().getAddress() + " Device connected: " + new Date());
                // Pending command packets are dropped on every new connection, so anything queued
                // before the link came up is never sent. The list is used on the main thread only.
                _handler.post(() -> arr_packets.clear());
                // Discovery must finish before any getService lookup can find the lock's services;
                // its result is handed on in onServicesDiscovered.
                gatt.discoverServices();
                addGattInHashMap(gatt);
                final Intent intent_bleConnected = new Intent(BluetoothLeService.ACTION_GATT_CONNECTED);
                intent_bleConnected.putExtra(MAC, gatt.getDevice().getAddress());
                sendBroadcast(intent_bleConnected);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (AppDecisionConfig.log)
                    Log.e(TAG, gatt.getDevice().getAddress() + " Device disconnected: " + new Date());
                if (AppDecisionConfig.log)
                    Log.e(TAG, "-----------------------------------\n\n\n");
                // The GATT is closed and pending packets dropped before the broadcast, so
                // receivers already see a closed connection.
                closeConnectedPeripheral(gatt);
                final Intent intent_bleDisconnected = new Intent(BluetoothLeService.ACTION_GATT_DISCONNECTED);
                intent_bleDisconnected.putExtra(MAC, gatt.getDevice().getAddress());
                sendBroadcast(intent_bleDisconnected);

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                if (AppDecisionConfig.log) {
                    Log.e(TAG, "Device connecting 2: " + new Date());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SplashActivity.writeLog(TAG, "onServicesDiscovered: " + gatt.getDevice().getName() + " : "+ new Date());
            // Only a successful discovery is reported; on failure the callback hears nothing for
            // this device.
            if (status == BluetoothGatt.GATT_SUCCESS)
                _bleCallback.onLeServiceDiscovered(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            SplashActivity.writeLog(TAG, "onCharacteristicChanged: " + Arrays.toString(characteristic.getValue()) + " : " +  new Date());
            SplashActivity.writeLog(TAG, "onCharacteristicChanged: " + Utility.bytesToHex(characteristic.getValue()) + " : " +  new Date());
            // The static OAD flag sends notifications raw to the callback instead of dispatching
            // them by UUID.
            if (MainActivity.isOadImg) {
                _bleCallback.onCharacteristicChanged(gatt, characteristic);
            } else {
                handleBLEResponse(characteristic, gatt);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            // Failed reads are dropped before either path, so in OAD mode the queue head is not
            // removed and the next queued request is not started.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            SplashActivity.writeLog(TAG, "onCharacteristicRead: " + Utility.bytesToHex(characteristic.getValue()) + " : " + new Date());
            SplashActivity.writeLog(TAG, "onCharacteristicRead: " + Utility.bytesToHex(characteristic.getValue()) + " : " + new Date());
            if (MainActivity.isOadImg) {

                // The finished read is the queue head; it is removed before the callback so the
                // callback sees the queue without it, and the next request is then started,
                // keeping one GATT operation in flight at a time.
                characteristicQueue.remove();

                _bleCallback.onCharacteristicRead(gatt, characteristic);


                if (characteristicQueue.size() > 0) {

                    BleRequest req = characteristicQueue.element();
                    switch (req.operation) {
                        case write:
                            gatt.writeCharacteristic(req.characteristic);
                            break;

                        case read:
                            gatt.readCharacteristic(req.characteristic);
                            break;

                        case enableNotification:
                            gatt.writeDescriptor(req.descriptor);
                            break;
                    }
                }

            } else {
                handleBLEResponse(characteristic, gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            SplashActivity.writeLog(TAG, "onCharacteristicWrite: " + Utility.bytesToHex(characteristic.getValue()) + " : " + new Date());
            SplashActivity.writeLog(TAG, "onCharacteristicWrite: " + Utility.bytesToHex(characteristic.getValue()) + " : " + new Date());

            if (MainActivity.isOadImg) {
                // In OAD mode every completion advances the queue whatever the status, so a failed
                // write still lets the next request start.
                if (characteristicQueue.size() > 0) {
                    characteristicQueue.remove();

                    if (characteristicQueue.size() > 0) {

                        BleRequest req = characteristicQueue.element();
                        switch (req.operation) {
                            case write:
                                gatt.writeCharacteristic(req.characteristic);
                                break;

                            case read:
                                gatt.readCharacteristic(req.characteristic);
                                break;

                            case enableNotification:
                                gatt.writeDescriptor(req.descriptor);
                                break;
                        }
                    }
                }
            } else {
                // Outside OAD mode only successful writes are reported; by then the packet has
                // already left arr_packets, because the runnable removes it once the write request
                // is accepted.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    _bleCallback.onCharacteristicWrite(gatt, characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {


            // A failed descriptor write is only logged; the queue still advances, so later
            // requests are not held up.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (Util.ERROR && AppDecisionConfig.log) {
                    Log.e(TAG, "Callback: Error writing GATT Descriptor: " + status);
                }
            }

            // This runs in both modes, because every descriptor write goes through
            // characteristicQueue via writeGattDescriptor.
            characteristicQueue.remove();

            if (characteristicQueue.size() > 0) {

                BleRequest req = characteristicQueue.element();
                switch (req.operation) {
                    case write:
                        gatt.writeCharacteristic(req.characteristic);
                        break;

                    case read:
                        gatt.readCharacteristic(req.characteristic);
                        break;

                    case enableNotification:
                        gatt.writeDescriptor(req.descriptor);
                        break;
                }
            }
        }
    };

    /**
     * Cancelling the runnable stops further retries of the head packet against a closed
     * connection. The pending packets are dropped, so the next command starts the runnable again.
     */
    private void closeConnectedPeripheral(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.close();
            _handler.removeCallbacks(runnable_send_packet);
            _handler.post(() -> arr_packets.clear());
        }
    }

    /**
     * Enables notification on the lock read characteristic of the given peripheral.
     *
     * @param connected_peripheral Connected GATT peripheral to act on.
     */

    public void setCharacteristicNotification(BluetoothGatt connected_peripheral) {
        if (_bluetoothAdapter == null || connected_peripheral == null) {
            if (AppDecisionConfig.log)
                Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattService mService = connected_peripheral.getService(UUID.fromString(SampleGattAttributes.WAND_UUID));
        if (mService == null)
            return;
        BluetoothGattCharacteristic mChar = mService
                .getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_READ));
        if (mChar == null)
            return;
        int rxProperties = mChar.getProperties();
        // Leaves the characteristic unchanged when it cannot notify.
        if ((rxProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return;

        // The local call only tells Android to deliver notifications; the lock itself is told by
        // the client-configuration descriptor write, which goes through the shared queue.
        if (connected_peripheral.setCharacteristicNotification(mChar, true)) {
            BluetoothGattDescriptor clientConfig = mChar
                    .getDescriptor(UUID
                            .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig != null) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writeGattDescriptor(clientConfig, connected_peripheral);
            }
        }
    }


    public void sendSyncTime(LockInfoModelRecent lockInfoModel) {
        SplashActivity.writeLog(TAG, "**************Sending sync time************************" + new Date());
        _connectedLockInfo = lockInfoModel;
        // Convert to little endian and java takes signed bit so we loose MSB of time data
        int currentTime = (int) (System.currentTimeMillis() / 1000L);
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(currentTime);
        // The whole 8-byte array is the command data, zero tail included.
        LockCommand lockCommand = configLockCommand(lockInfoModel, 0x14, buffer.array());
        sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
    }

    public void factoryResetDevice(LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        // _connectedLockInfo is set even when the lock is not connected and nothing is sent.
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            _connectedLockInfo = lockInfoModel;
            SplashActivity.writeLog(TAG, "**************Sending factory reset************************" + new Date());
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x10);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    public void sendSleepTime(LockInfoModelRecent lockInfoModel) {
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            SplashActivity.writeLog(TAG, "**************Sending extend sleep time************************" + new Date());
            _connectedLockInfo = lockInfoModel;
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x13);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    /**
     * Steps run in a fixed order: IV, keys, command and data, then pad, sign and encrypt. encrypt
     * returns the next IV, which replaces the model's IV and is persisted before the packet is
     * even queued, so building a command advances the stored IV whether or not it is ever sent.
     * The keys are hex strings turned into bytes.
     */
    private LockCommand configLockCommand(LockInfoModelRecent lockInfoModel, int command, byte[] data) {
        LockCommand lockCommand = new LockCommand();
        lockCommand.setIV(lockInfoModel.getIV());
        lockCommand.setAESKey(Utility.hexStringToByteArray(lockInfoModel.getChannelKey()));
        lockCommand.setMACKey(Utility.hexStringToByteArray(lockInfoModel.getMasterMacKey()));
        lockCommand.setCommand(command);
        lockCommand.setData(data);
        // update lock model iv
        lockCommand.pad();
        lockCommand.sign();
        byte[] new_iv_array = lockCommand.encrypt();
        lockInfoModel.setIV(new_iv_array);
        // save the new iv
        _bleCallback.saveIvArray(new_iv_array, lockInfoModel.getDevice(), false);
        return lockCommand;
    }

    /**
     * Same steps as the overload above, for commands that carry no data.
     */
    private LockCommand configLockCommand(LockInfoModelRecent lockInfoModel, int command) {
        LockCommand lockCommand = new LockCommand();
        lockCommand.setIV(lockInfoModel.getIV());
        lockCommand.setAESKey(Utility.hexStringToByteArray(lockInfoModel.getChannelKey()));
        lockCommand.setMACKey(Utility.hexStringToByteArray(lockInfoModel.getMasterMacKey()));
        lockCommand.setCommand(command);
        // update lock model iv
        lockCommand.pad();
        lockCommand.sign();
        byte[] new_iv_array = lockCommand.encrypt();
        lockInfoModel.setIV(new_iv_array);
        // save the new iv
        _bleCallback.saveIvArray(new_iv_array, lockInfoModel.getDevice(), false);
        return lockCommand;
    }

    public void sendConfigureAdminSecret(String passwordSecretData, int user_type, LockInfoModelRecent lockInfoModel) {
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending master password************************");
            _connectedLockInfo = lockInfoModel;
            // The secret is uppercased, then encoded with the platform default charset.
            byte[] secretData = passwordSecretData.toUpperCase().getBytes();
            LockCommand lockCommand = new LockCommand();
            lockCommand.setIV(lockInfoModel.getIV());
            lockCommand.setAESKey(Utility.hexStringToByteArray(lockInfoModel.getChannelKey()));
            lockCommand.setMACKey(Utility.hexStringToByteArray(lockInfoModel.getMasterMacKey()));
            // Built inline instead of through configLockCommand, because the payload comes from
            // setPasswordSecretData with the user type; the IV is still advanced and saved the
            // same way.
            lockCommand.setCommand(0x30);
            lockCommand.setPasswordSecretData(secretData, user_type);
            // update lock model iv
            lockCommand.pad();
            lockCommand.sign();
            byte[] new_iv_array = lockCommand.encrypt();
            lockInfoModel.setIV(new_iv_array);
            // save the new iv
            _bleCallback.saveIvArray(new_iv_array, lockInfoModel.getDevice(), false);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    public void removeAccessCode(int userId, LockInfoModelRecent lockInfoModel) {
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending remove access code************************");
            _connectedLockInfo = lockInfoModel;
            LockCommand lockCommand = new LockCommand();
            lockCommand.setIV(lockInfoModel.getIV());
            lockCommand.setAESKey(Utility.hexStringToByteArray(lockInfoModel.getChannelKey()));
            lockCommand.setMACKey(Utility.hexStringToByteArray(lockInfoModel.getMasterMacKey()));
            // Uses the same command code as the admin secret but fills it through
            // setCommandRemoveAccessCode with the user id.
            lockCommand.setCommandRemoveAccessCode(0x30, userId);
            // update lock model iv
            lockCommand.pad();
            lockCommand.sign();
            byte[] new_iv_array = lockCommand.encrypt();
            lockInfoModel.setIV(new_iv_array);
            // save the new iv
            _bleCallback.saveIvArray(new_iv_array, lockInfoModel.getDevice(), false);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    public void deleteKeyfob(int keyfobNumber, LockInfoModelRecent lockInfoModel) {
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending remove key fob************************");
            byte[] data = new byte[1];
            // The number is narrowed to one byte, so values wrap, e.g. 257 becomes 1.
            data[0] = (byte) keyfobNumber;
            _connectedLockInfo = lockInfoModel;
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x41, data);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    private void handleBLEResponse(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
        // The MAC address, the same key used in gattMap.
        String address = gatt.getDevice().getAddress();
        byte[] value = characteristic.getValue();
        // Null or empty values are ignored, so no callback fires for them.
        if (value == null || value.length == 0)
            return;
        // UUID.toString yields lowercase hex, so the string constants compared here must be
        // lowercase to match.
        if (SampleGattAttributes.LOCK_READ.equals(characteristic.getUuid().toString())) {
            _bleCallback.onDataAvailable(value, address);
        } else if (characteristic.getUuid().toString().equals(SampleGattAttributes.DEVICE_FIRMWARE_REVISION_STRING)) {
            _bleCallback.saveFirmwareVersion(characteristic, address);

        } else if (characteristic.getUuid().toString().equals(SampleGattAttributes.LOCK_IV)) {
            _bleCallback.saveIvArray(characteristic.getValue(), address, true);
        }else if (characteristic.getUuid().toString().equals("0000fff6-0000-1000-8000-00805f9b34fb")) {
            _bleCallback.saveLockHistory(characteristic.getValue(), address);
        } else {
            // Any other UUID, including a notification reaching here from onCharacteristicChanged,
            // is reported as a read.
            _bleCallback.onCharacteristicRead(gatt, characteristic);
        }
    }

    /**
     * The runnable is posted only when the list goes from empty to one entry; later packets ride
     * on the retry loop that is already running. Each packet keeps the lock it was made for.
     */
    private void sendCommandToLock(byte[] bytesData, LockInfoModelRecent lockInfoModel) {

        // Defensive: the field is initialized at construction, so this only matters if it was set
        // to null.
        if (arr_packets == null) arr_packets = new ArrayList<>();
        arr_packets.add(new Pair<>(bytesData, lockInfoModel));
        if (arr_packets.size() == 1) {
            _connectedLockInfo = lockInfoModel;
            _handler.post(runnable_send_packet);
        }
    }

    /**
     * Sends at most one packet per run: if the head write is accepted it is removed, and the loop
     * reposts itself every 100 ms while packets remain. With three queued packets and every write
     * accepted, they leave at roughly 0, 100 and 200 ms; a rejected write keeps the same head for
     * the next try.
     */
    private Runnable runnable_send_packet = new Runnable() {

        @Override
        public void run() {
            try {
                if (arr_packets == null || arr_packets.size() <= 0) {
                    return;
                }
                boolean sent = false;
                // Taking the target from the pair lets packets for different locks go to their own
                // GATTs in queue order.
                _connectedLockInfo = arr_packets.get(0).second;
                sent = sendDataSecurity(arr_packets.get(0).first);
                if (sent) {
                    if (arr_packets.size() > 0) arr_packets.remove(0);
                    SplashActivity.writeLog(TAG, "Command sent to : " + _connectedLockInfo.getDevice() + " " + new Date());
                }
                if (arr_packets.size() > 0) {
                    _handler.postDelayed(runnable_send_packet, 100);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * False when the peripheral, service or write characteristic is missing or Android rejects the
     * write; true only means the request was accepted, and its result comes in
     * onCharacteristicWrite.
     */
    private boolean sendDataSecurity(byte[] data) {
        BluetoothGatt connected_peripheral = _connectedLockInfo.getConnected_peripheral();
        if (connected_peripheral == null) {
            return false;
        }
        BluetoothGattService mService = connected_peripheral.getService(UUID.fromString(SampleGattAttributes.WAND_UUID));
        if (mService == null)
            return false;
        BluetoothGattCharacteristic mChar = mService.getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_WRITE));
        if (mChar == null)
            return false;
        // The encrypted buffer goes out in one write; no splitting into chunks is done here.
        mChar.setValue(data);
        return writeCharacteristic(mChar, _connectedLockInfo);
    }

    /**
     * Writes at once through the lock's GATT, outside arr_packets, and also changes the target
     * used by the send loop.
     */
    public boolean writeSecretData(BluetoothGattCharacteristic characteristic, LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        if (characteristic == null) {
            return false;
        }
        return writeCharacteristic(characteristic, _connectedLockInfo);
    }

    /**
     * Direct write on the lock's stored GATT, outside both queues; false when the adapter or the
     * GATT is missing.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, LockInfoModelRecent lockInfoModel) {
        if (_bluetoothAdapter == null || lockInfoModel.getConnected_peripheral() == null) {
            if (AppDecisionConfig.log) Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return lockInfoModel.getConnected_peripheral().writeCharacteristic(characteristic);
    }


    /**
     * Command code 0x21 goes through the same build, IV and queue path as the other lock commands;
     * nothing is sent unless the lock is connected.
     */
    public void openLock(LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            _connectedLockInfo = lockInfoModel;
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending open lock************************");
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x21);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    /**
     * Same path as openLock with command code 0x22.
     */
    public void closeLock(LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            _connectedLockInfo = lockInfoModel;
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending close lock************************");
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x22);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    /**
     * Same path with command code 0x01.
     */
    public void sendInvalidImageB(LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            _connectedLockInfo = lockInfoModel;
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending Invalid Image************************");
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x01);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    /**
     * Same path with command code 0x20; the lock's reply arrives as data through
     * handleBLEResponse.
     */
    public void sendGetState(LockInfoModelRecent lockInfoModel) {
        _connectedLockInfo = lockInfoModel;
        if (lockInfoModel.getLockConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            _connectedLockInfo = lockInfoModel;
            if (AppDecisionConfig.log) Log.e(TAG, "**************Sending get state************************");
            LockCommand lockCommand = configLockCommand(lockInfoModel, 0x20);
            sendCommandToLock(lockCommand.getBuffer(), lockInfoModel);
        }
    }

    public void disconnect(BluetoothGatt connected_peripheral) {
        // The disconnected callback closes the GATT and tells the app.
        if (connected_peripheral != null) {
            connected_peripheral.disconnect();
        }
    }

    /**
     * An immediate read, not placed in characteristicQueue; false when the adapter or GATT is
     * missing or Android rejects the read.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt mGatt) {
        if (_bluetoothAdapter == null || mGatt == null) {
            if (AppDecisionConfig.log) Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mGatt.readCharacteristic(characteristic);
    }

    /**
     * Kind of queued GATT operation; the completion callbacks switch on it to start the next
     * request.
     */
    public enum BleRequestOperation {
        write,
        read,
        enableNotification
    }

    /**
     * FIFO of GATT operations where the head is the one in flight; a request is started directly
     * only when it becomes the sole entry, and completion callbacks remove the head and start the
     * next.
     */
    private Queue<BleRequest> characteristicQueue = new LinkedList<>();

    /**
     * Reads and writes use characteristic; enableNotification uses descriptor.
     */
    public class BleRequest {
        public int id;
        public BluetoothGattCharacteristic characteristic;
        public BluetoothGattDescriptor descriptor;
        public BleRequestOperation operation;
    }

    /**
     * The queue holds the characteristic object, not a copy of its value, so a deferred write
     * sends whatever value the characteristic holds when it is finally started. The return value
     * of the immediate write is not checked.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt mGatt) {
        if (_bluetoothAdapter != null && mGatt != null) {
            BleRequest request = new BleRequest();
            request.characteristic = characteristic;
            request.operation = BleRequestOperation.write;

            characteristicQueue.add(request);
            if (characteristicQueue.size() == 1)
                mGatt.writeCharacteristic(characteristic);
            return;
        }
        if (AppDecisionConfig.log) Log.w(TAG, "BluetoothAdapter not initialized");
    }

    /**
     * Writes at once, outside characteristicQueue, using whatever write type the characteristic
     * already carries.
     */
    public boolean writeCharacteristicNoResponse(BluetoothGattCharacteristic characteristic, BluetoothGatt mGatt) {
        if (_bluetoothAdapter == null || mGatt == null) {
            if (AppDecisionConfig.log) Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mGatt.writeCharacteristic(characteristic);
    }


    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt mGatt,
                                              boolean enabled) {
        if (_bluetoothAdapter == null || mGatt == null) {
            if (AppDecisionConfig.log) Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        if (mGatt.setCharacteristicNotification(characteristic, enabled)) {
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID
                            .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig != null) {
                // Disabling writes two zero bytes to the client-configuration descriptor; enabling
                // writes the standard notification value.
                clientConfig.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : new byte[]{0x00, 0x00});
                writeGattDescriptor(clientConfig, mGatt);
            }
        }
    }

    /**
     * Writes at once only when the queue was empty; otherwise the write waits for earlier requests
     * to complete.
     */
    private void writeGattDescriptor(BluetoothGattDescriptor d, BluetoothGatt mGatt) {
        //queue Gatt Descriptor writes
        BleRequest request = new BleRequest();
        request.descriptor = d;
        request.operation = BleRequestOperation.enableNotification;
        characteristicQueue.add(request);
        if (characteristicQueue.size() == 1)
            mGatt.writeDescriptor(d);
    }

    /**
     * Maps a reading to one of five levels: above 79 gives 0, 76 to 79 gives 1, 72 to 75 gives 2,
     * 68 to 71 gives 3, and 67 or below gives 4, e.g. 76 gives 1 and 67 gives 4.
     */
    public int getBatteryState(int battery) {
        if (battery > 79) {
            return 0;/*full*/
        } else if (battery > 75) {
            return 1;
        } else if (battery > 71) {
            return 2;
        } else if (battery > 67) {
            return 3;
        } else {
            return 4;
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the running service so bound clients can call its methods directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

}
