/*
 * Runs the add-lock flow: the scan picks a lock from its advertisement, and after a GATT
 * connection the screen collects a name and master code. The code then swaps Curve25519 public
 * keys with the lock in two 16-byte halves and derives session keys. Next it reads firmware and
 * IV, writes a time sync and the admin secret, and saves the lock through the presenter.
 * MainActivity does every BLE operation and calls back into the public on* methods. The lockObj
 * model carries the state between those callbacks: its command number, its connection state and
 * the savingLock and writePublicKeyIndex fields.
 */
package smartdata.com.elock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.frank_durr.ecdh_curve25519.ECDHCurve25519;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.SplashActivity;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.ble.SampleGattAttributes;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.ServerTimeResponse;
import smartdata.com.elock.databinding.ActivityAddDeviceBinding;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.LockSetupPresenter;
import smartdata.com.elock.utils.AdvertiseBLERecord;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

/**
 * Every BLE helper casts the attached context to MainActivity, so this fragment only works when
 * MainActivity hosts it.
 */
public class AddDeviceFragment extends AppFragment implements ServiceRedirection {

    private String TAG = "AddDeviceFragment";
    /**
     * Tracks the key-exchange step: 1 after the first host half is written, 2 after the second,
     * and -1 once both lock halves are read. It starts at 0; 1 and 2 make onDataAvailable and
     * onCharacteristicRead act as key-exchange handlers.
     */
    private int writePublicKeyIndex;
    /**
     * One model object is shared by the data binding, the presenter and every MainActivity call.
     * Its command field tells the callbacks which step ran last.
     */
    private LockInfoModelRecent lockObj;
    /**
     * Set when the user has asked to save and cleared in saveIvArray, so the time-sync step starts
     * once per save. While set, a fresh service discovery restarts key generation.
     */
    private boolean savingLock = false;
    private Runnable runnable;
    private Handler handler;
    private TextView doneTv;
    private ImageView batteryImageView;
    private LinearLayout backLl, proximityHelpTextLayout;
    private SwitchCompat proximitySwitch;
    private RelativeLayout proximity_container, progressBarLl;
    /**
     * host_secret_key and host_public_key are 32-byte Curve25519 values. lock_public_key is filled
     * in two 16-byte halves read back from the lock.
     */
    private byte[] secretKey, host_secret_key, host_public_key, lock_public_key;
    private LockSetupPresenter presenter;
    private EditText setMasterCodeEditText;
    private Context context;
    private ActivityAddDeviceBinding binding;

    //characteristics of the lock
    public BluetoothGattCharacteristic
            mCharIV = null,
            mCharWrite = null,
            mCharRead = null,
            mCharLog = null,
            mCharECDHE = null;

    /**
     * Follows the InputFilter contract: returning "" drops the whole inserted text, and null
     * accepts it. A paste of "ab-1" is rejected entirely because '-' fails the letter-or-digit
     * pattern.
     */
    InputFilter customFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            Pattern exceptThisRegex = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*");
            if (!exceptThisRegex.matcher(String.valueOf(source.charAt(i))).matches()) {
                return "";
            }
        }
        return null;
    };

    /**
     * Called after the tracked lock drops, so scanning resumes and onDeviceScan can reconnect.
     */
    private void deviceDisconnected() {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.startScan("Add device");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanc) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_add_device, container, false);
        // This presenter is replaced in bindData; the steps below must run in this order because
        // bindData creates lockObj before the binding receives it.
        presenter = new LockSetupPresenter(context, this);
        initializeView(binding.getRoot());
        bindData();
        setViewListeners();
        binding.setObj(lockObj);
        return binding.getRoot();
    }


    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The Handler binds to the thread that calls this method, which is the main thread for
        // fragment lifecycle callbacks.
        handler = new Handler();
        runnable = () -> stopScan(context);
    }

    /**
     * Closes the sync-time step. A write on the lock's write characteristic with command 20, set
     * in saveIvArray, moves the flow on to the admin secret. Empty writes and other
     * characteristics are ignored.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        byte[] writeData = characteristic.getValue();
        if (writeData == null || writeData.length <= 0) {
            return;
        }
        // once the sync time command is written, configure the admin secret
        if (characteristic.getUuid().toString().equals(SampleGattAttributes.LOCK_WRITE)) {

            if (lockObj.command == 20) {
                sendConfigureAdminSecret();
            }
        }
    }

    /**
     * Asks the server for its time first and starts the local work only when the HTTP code is 200
     * and the body status is 1. The progress bar stays visible only if performOperation reports
     * that the key exchange began.
     */
    private void startAddDeviceOperation() {
        progressBarLl.setVisibility(View.VISIBLE);
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        ApiInterface apiService = ApiClient.createService(ApiInterface.class);
        Call<ServerTimeResponse> serverTimeResponseCall = apiService.getServerTime();

        communicationManager.callWebService((responseData, taskId, errorCode, message) -> {
            if (responseData != null && errorCode == 200) {
                ServerTimeResponse serverTimeResponse = responseData.body();
                if (serverTimeResponse != null &&
                        serverTimeResponse.status == 1) {
                    if (!performOperation()) {
                        progressBarLl.setVisibility(View.GONE);
                    }
                } else {
                    progressBarLl.setVisibility(View.GONE);
                }
            } else {
                progressBarLl.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.unable_add_lock), Toast.LENGTH_SHORT).show();
            }
        }, Constants.TaskID.ADD_DEVCIE, serverTimeResponseCall);
    }


    /**
     * Command 48 marks this step, so onDataAvailable can recognise the lock's reply. The secret is
     * sent in upper case, matching the form stored in saveIvArray.
     */
    private void sendConfigureAdminSecret() {
        lockObj.command = 48;
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.sendConfigureAdminSecret(lockObj.getSecretCode().toUpperCase(), 0, lockObj);
    }

    /**
     * Write the value of the provided characteristic to the lock
     *
     * @param characteristic : The characteristic to write
     * @param lockObj        : the model object on which the connection if performed
     */
    private void writeSecretData(BluetoothGattCharacteristic characteristic, LockInfoModelRecent lockObj) {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.writeSecretData(characteristic, lockObj);
    }


    /**
     * During the key exchange, any notification from the lock triggers a read of the ECDHE
     * characteristic, and the lock's key half comes from that read, not from value. Later, with
     * command 48, a first byte of 1 means the admin secret was accepted.
     */
    public void onDataAvailable(byte[] value) {
        if ((writePublicKeyIndex == 1 || writePublicKeyIndex == 2)) {
            readCharacteristic(mCharECDHE);
        } else {
            if (lockObj.command == 48) {
                if (value[0] == 1) {
                    // The flag picks the ending: mark disconnected and drop the link with command
                    // -1, or send a sleep with command 19. In both cases the lock is saved
                    // afterwards.
                    if (AppDecisionConfig.UseNewTimerForSendLockSleep) {
                        lockObj.command = -1;
                        lockObj.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
                        disconnectLock(context, lockObj);
                    } else {
                        lockObj.command = 19;
                        sendSleepLock(context, lockObj);
                    }
                    presenter.saveLockData(lockObj);
                }
            }
        }
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.readCharacteristic(characteristic, lockObj.getConnected_peripheral());
    }

    /**
     * A body status of 1 goes home on the UI thread. Any other status hides the progress, shows
     * the server's message and puts the lock to sleep. A null body does nothing.
     */
    @Override
    public void onSuccessRedirection(Response response, int apiTaskCode) {

        BaseResponse baseResponse = (BaseResponse) response.body();
        if (baseResponse != null && baseResponse.getStatus() == 1) {
            getActivity().runOnUiThread(this::gotoHome);
        } else if (baseResponse != null) {
            progressBarLl.setVisibility(View.GONE);
            Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
            sendSleepLock(context, lockObj);
        }
    }

    /**
     * Writes empty strings to the four per-device preference entries, keyed as the device address
     * plus a suffix such as "_totp_key". It does this before the fragment is finished, while
     * lockObj is still reachable.
     */
    private void gotoHome() {
        SharedPreferenceUtils.saveStringValue(context, lockObj.getDevice() + "_channel_key", "");
        SharedPreferenceUtils.saveStringValue(context, lockObj.getDevice() + "_master_mac_key", "");
        SharedPreferenceUtils.saveStringValue(context, lockObj.getDevice() + "_guest_mac_key", "");
        SharedPreferenceUtils.saveStringValue(context, lockObj.getDevice() + "_totp_key", "");
        finishFragment(context, this);
        ((MainActivity) context).refetchLockListing(true);
    }


    @Override
    public void onFailureRedirection(int errorCode, String message) {
        progressBarLl.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.server_err), Toast.LENGTH_LONG).show();
    }

    /**
     * Validates the form, fills the admin fields of lockObj and starts key generation. It returns
     * false on any validation failure, on no network or on any Throwable, and the caller then
     * hides the progress bar.
     */
    private boolean performOperation() {
        try {
            Utility.hideKeyboard(((MainActivity) context));
            String deviceName = "";
            Editable name = binding.lockNameText.getText();
            if (name != null) {
                deviceName = name.toString().trim();
                // A blank name sets an error text on the model, not a toast, so the bound layout
                // can show it beside the field.
                if (deviceName.isEmpty()) {
                    lockObj.setEmptyNameCheck(getResources().getString(R.string.empty_device_name));
                    return false;
                } else {
                    lockObj.setEmptyNameCheck(null);
                }
            }

            if (lockObj.getSecretCode() == null || lockObj.getSecretCode().isEmpty()) {
                Toast.makeText(context, getString(R.string.fill_master_code), Toast.LENGTH_SHORT).show();
                return false;
            }
            lockObj.setEmptyNameCheck(null);
            // Master codes of 5 to 12 characters pass: "ab12" is rejected and "ab123" is accepted.
            // The input's LengthFilter already stops typing past 12.
            if (lockObj.getSecretCode().length() < 5 || lockObj.getSecretCode().length() > 12) {
                Toast.makeText(context, getString(R.string.master_code_check), Toast.LENGTH_SHORT).show();
                return false;
            }

            lockObj.setUser_id(Utility.getUserId(context));
            lockObj.setDevice(lockObj.getDevice());
            lockObj.setGuestPassCode(new byte[0]);
            lockObj.setUserType(getString(R.string.admin).toLowerCase());
            lockObj.setAction("add");
            // Start and expiry dates both get the same local time string, for example "2020-01-05
            // 14:03:09" in the default locale.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            lockObj.setStartDate(currentDate);
            lockObj.setExpiryDate(currentDate);
            lockObj.setDeviceName(deviceName);
            SplashActivity.writeLog(TAG, "Lock data prepared : " + new Date());
            if (isNetworkAvailable(context)) {
                // Set before the key exchange so a reconnect during the exchange resumes it in
                // onLeServiceDiscovered.
                savingLock = true;
                generateKeysAndSinkLock();
            } else {
                Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    private void generateKeysAndSinkLock() {
        // key exchange needs a connected lock with discovered services
        if (lockObj.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
            generateECDHKeys();
        } else {
            progressBarLl.setVisibility(View.GONE);
            Toast.makeText(context, getString(R.string.power_up_lock), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each save makes a new key pair from SecureRandom. lock_public_key is reset to 32 zero bytes
     * before the halves arrive.
     */
    private void generateECDHKeys() {
        progressBarLl.setVisibility(View.VISIBLE);
        host_secret_key = ECDHCurve25519.generate_secret_key(new SecureRandom());
        host_public_key = ECDHCurve25519.generate_public_key(host_secret_key);
        SplashActivity.writeLog(TAG, "host_public_key : " + Utility.bytesToHex(host_public_key) + " : " + new Date());
        lock_public_key = new byte[32];
        sendHPK0();
    }


    private void setTheBatteryLevel(int batteryLevel) {
        // The bands are checked from the top: 80 or more gives full, 78 gives batt_80, 72 gives
        // batt_60, 68 gives batt_40, and 67 or less gives batt_20.
        if (batteryLevel > 79) {
            batteryImageView.setImageResource(R.mipmap.batt_100);
        } else if (batteryLevel > 75) {
            batteryImageView.setImageResource(R.mipmap.batt_80);

        } else if (batteryLevel > 71) {
            batteryImageView.setImageResource(R.mipmap.batt_60);

        } else if (batteryLevel > 67) {
            batteryImageView.setImageResource(R.mipmap.batt_40);

        } else {
            batteryImageView.setImageResource(R.mipmap.batt_20);

        }
    }

    private void initializeView(View rootView) {
        backLl = rootView.findViewById(R.id.back_ll);
        doneTv = rootView.findViewById(R.id.done);
        batteryImageView = rootView.findViewById(R.id.battery_image);
        proximity_container = rootView.findViewById(R.id.proximity_container);
        proximitySwitch = rootView.findViewById(R.id.proximity_on);
        proximityHelpTextLayout = rootView.findViewById(R.id.help_text_container);
        setMasterCodeEditText = rootView.findViewById(R.id.edittext_master_code);
        progressBarLl = rootView.findViewById(R.id.progress_bar);
        // The custom filter runs first and the 12-character cap second; both apply to every edit
        // of the master code.
        setMasterCodeEditText.setFilters(new InputFilter[]{customFilter, new InputFilter.LengthFilter(12)});
    }

    private void setViewListeners() {
        proximitySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                proximity_container.setVisibility(View.VISIBLE);
                lockObj.setProximityOn(true);
                proximityHelpTextLayout.setVisibility(View.VISIBLE);
            } else {
                proximity_container.setVisibility(View.GONE);
                lockObj.setProximityOn(false);
                proximityHelpTextLayout.setVisibility(View.GONE);
            }
        });

        // Only the two known radio ids change the model; any other id leaves proximity settings as
        // they were.
        binding.radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.always_rb:
                    lockObj.setProximityAlwaysOn(true);
                    binding.proximityHelp.setText(getString(R.string.proximity_always_warning));
                    break;
                case R.id.single_rb:
                    lockObj.setProximityAlwaysOn(false);
                    binding.proximityHelp.setText(getString(R.string.proximity_single_warning));
                    break;
            }
        });

        // Disconnects before leaving so the lock is not left connected to a closed screen.
        backLl.setOnClickListener(v -> {
            disconnectLock(context, lockObj);
            finishFragment(context, this);
        });

        doneTv.setOnClickListener(v -> {
            if (AppDecisionConfig.log) {
                Log.i(TAG, "clicked done button");
            }
            // The network is checked here and again in performOperation, after the server-time
            // call returns.
            if (isNetworkAvailable(context)) {
                startAddDeviceOperation();
            } else {
                Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gives a fresh model for each fragment view. The empty share code is set before the binding
     * receives the object.
     */
    private void bindData() {
        lockObj = new LockInfoModelRecent();
        lockObj.setShareCode("");
        presenter = new LockSetupPresenter(context, this);
    }

    /**
     * @param bluetoothDevice from which we get information if the scanned device is
     *                        intended to add to our system
     * @param record          is the bytes' array from which we can read our Manufacturer's SPECIFIC DATA which
     *                        contains the lock Battery status
     */


    public void onDeviceScan(BluetoothDevice bluetoothDevice, byte[] record) {
        // Any state other than disconnected stops here, so a second advertisement during
        // connecting or connected cannot start another connection.
        if (lockObj.getLockConnectionState() != Constants.BLEConstants.STATE_DISCONNECTED) {
            return;
        }
        String deviceAddress = bluetoothDevice.getAddress();
        List<AdvertiseBLERecord> advertiseLs = AdvertiseBLERecord.parseScanRecord(record);
        if (advertiseLs.isEmpty()) {
            return;
        }
        for (int k = 0; k != advertiseLs.size(); k++) {
            // Uses the first advertisement structure of type 0xff, which is manufacturer-specific
            // data in the BLE format. Byte 4 of its data is passed on as the battery level.
            if ((advertiseLs.get(k).AdType & 0xff) == 0xff) {
                setTheBatteryLevel(advertiseLs.get(k).AdData[4]);
                // The scan stops and the state becomes connecting before the connect call, so
                // later scan results are ignored by the guard above.
                stopScan(context);
                lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTING);
                connectBLE(deviceAddress);
                break;
            }
        }
    }

    private void connectBLE(String deviceAddress) {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.connectBLE(deviceAddress);
    }

    public void onDeviceConnect(BluetoothGatt gatt) {
        SplashActivity.writeLog(TAG, "Device connected");
        // Records the lock's MAC address here; onDeviceDisconnect and saveIvArray later compare
        // incoming addresses against it.
        lockObj.setDevice(gatt.getDevice().getAddress());
        lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTED);
        lockObj.setConnected_peripheral(gatt);
    }

    public void onDeviceDisconnect(String macId) {
        SplashActivity.writeLog(TAG, "Device disconnected: " + macId);
        // Acts when no device has been recorded yet or the address matches. Before any connection,
        // with device null or "", every disconnect restarts the scan.
        if (lockObj.getDevice() == null || lockObj.getDevice().equals("") || lockObj.getDevice().equals(macId)) {
            lockObj.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
            deviceDisconnected();
        }
    }

    private void setCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enabled) {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.setCharacteristicNotification(bluetoothGattCharacteristic, lockObj, enabled);
    }

    public void onLeServiceDiscovered(BluetoothGatt gatt) {
        SplashActivity.writeLog(TAG, "onLeServiceDiscovered : " + new Date());
        lockObj.setConnected_peripheral(gatt);
        // The characteristics must be cached before notifications on mCharRead are enabled below.
        initializeGattServiceUIElements(gatt.getServices());
        setCharacteristicNotification(mCharRead, true);
        if (!savingLock) {
            SplashActivity.writeLog(TAG, "Fill details and click DONE button");
        } else {
            // The 500 ms delay on the main looper comes after notifications are requested; it runs
            // only when a save is in progress.
            new Handler(Looper.getMainLooper()).postDelayed(this::generateECDHKeys, 500);
        }
    }

    /**
     * Caches the five characteristics from the service that SampleGattAttributes accepts as the
     * lock service; if several match, the last one wins. The write and ECDHE characteristics are
     * set to write without response.
     */
    private void initializeGattServiceUIElements(List<BluetoothGattService> gattServices) {

        boolean locService = false;

        for (BluetoothGattService service : gattServices) {
            if (SampleGattAttributes.isLockService(service)) {
                mCharIV = service.getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_IV));
                mCharWrite = service.getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_WRITE));
                mCharRead = service.getCharacteristic(UUID.fromString(SampleGattAttributes.LOCK_READ));
                mCharLog = service.getCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
                mCharECDHE = service.getCharacteristic(UUID.fromString(SampleGattAttributes.WAND_WRITE_ECDHE_PUBLIC_KEY));

                //set write type
                mCharWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mCharECDHE.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                locService = true;
            }
        }

        //display error message
        if (!locService) {
            ((Activity) context).runOnUiThread(() -> {
                AlertDialog.Builder alertdb = new AlertDialog.Builder(context);
                alertdb.setTitle("Error!");
                alertdb.setMessage("The expected eLock service was not discovered for current device. The device will be disconnected.");
                alertdb.setPositiveButton("OK", (dialogInterface, i) -> {
                });
                alertdb.create().show();
            });
        }
    }


    /**
     * The frame is 17 bytes: byte 0 is index 0 and bytes 1 to 16 are host_public_key[0..15]. The
     * lock's reply arrives through onDataAvailable and the ECDHE read.
     */
    private void sendHPK0() {
        writePublicKeyIndex = 0x01;
        byte[] HPK0 = new byte[1 + 16];
        HPK0[0] = 0; // Index 0
        System.arraycopy(host_public_key, 0, HPK0, 1, 16);
        if (AppDecisionConfig.log) {
            Log.e(TAG, "HPK0 " + Utility.bytesToHex(HPK0));
        }
        mCharECDHE.setValue(HPK0);
        writeSecretData(mCharECDHE, lockObj);
    }


    /**
     * Same layout as HPK0, with index byte 1 and bytes 1 to 16 taken from host_public_key[16..31].
     */
    private void sendHPK1() {
        writePublicKeyIndex = 0x02;
        byte[] HPK1 = new byte[1 + 16];
        HPK1[0] = 0x01;
        System.arraycopy(host_public_key, 16, HPK1, 1, 16);
        if (AppDecisionConfig.log) {
            Log.e(TAG, "HPK1 " + Utility.bytesToHex(HPK1));
        }

        mCharECDHE.setValue(HPK1);
        writeSecretData(mCharECDHE, lockObj);
    }


    /**
     * Only reads of the ECDHE characteristic count. In step 1 a reply tagged 0 fills
     * lock_public_key[0..15] and sends the second host half. In step 2 a reply tagged 1 fills
     * bytes 16 to 31 and ends the exchange. Replies with the wrong tag are dropped, and the next
     * notification triggers another read.
     */
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        SplashActivity.writeLog(TAG, "onCharacteristicRead response: " + characteristic.getUuid().toString() + " : " + new Date());
        if (characteristic.getUuid().toString().equals(mCharECDHE.getUuid().toString())) {
            byte[] accdata = characteristic.getValue();

            if (writePublicKeyIndex == 1) {
                if (accdata[0] == 0x00) {
                    System.arraycopy(accdata, 1, lock_public_key, 0, 16);
                    SplashActivity.writeLog(TAG, "Lock Public Key 0: " + Utility.bytesToHex(lock_public_key) + " : " + new Date());
                    sendHPK1();
                }
            } else if (writePublicKeyIndex == 2) {
                if (accdata[0] == 0x01) {
                    System.arraycopy(accdata, 1, lock_public_key, 16, 16);
                    SplashActivity.writeLog(TAG, "Final Lock Public Key: " + Utility.bytesToHex(lock_public_key) + " : " + new Date());
                    writePublicKeyIndex = -1;
                    // A lock key that equals the host key byte for byte is treated as already
                    // linked: the lock is disconnected and no keys are derived.
                    if (!Utility.bytesToHex(host_public_key).equals(Utility.bytesToHex(lock_public_key))) {
                        calculateKeySet();
                        // Key derivation runs before the firmware read, so the keys are set on
                        // lockObj before the chain continues to the IV and sync-time steps.
                        readFirmwareVersion();
                    } else {
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(context, getString(R.string.device_already_linked), Toast.LENGTH_SHORT).show();
                        });
                        lockObj.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
                        disconnectLock(context, lockObj);
                    }
                }
            }
        }
    }

    private void readFirmwareVersion() {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.readFirmwareVersion(lockObj.getConnected_peripheral());
    }

    /**
     * Decodes the firmware characteristic as UTF-8 text and asks next for the IV. That read lands
     * in saveIvArray.
     */
    public void saveFirmwareVersion(BluetoothGattCharacteristic characteristic) {
        try {
            String firmwareVer = new String(characteristic.getValue(), "UTF-8");
            lockObj.setFirmwareVersion(firmwareVer);
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.readInitializationVector(lockObj.getConnected_peripheral());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void saveIvArray(byte[] iv, String macId) {
        SplashActivity.writeLog(TAG, "Device saveIvArray: " + macId);
        // The address is compared ignoring case. IVs from any other lock are ignored.
        if (macId.equalsIgnoreCase(lockObj.getDevice())) {
            lockObj.setIV(iv);
            if (savingLock) {
                savingLock = false;
                // Clearing savingLock first means a repeated IV read does not send a second time
                // sync. Command 20 lets onCharacteristicWrite recognise this write.
                lockObj.setSecretCode(lockObj.getSecretCode().toUpperCase());
                lockObj.command = 20;
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.sendSyncTime(lockObj);
            }
        }
    }


    /**
     * Each key is SHA-256 of the Curve25519 shared secret followed by an ASCII label, because
     * digest(byte[]) feeds the label before finishing. The master, guest and TOTP keys are the
     * full 32 bytes.
     */
    private void calculateKeySet() {
        byte[] shared_secret = ECDHCurve25519.generate_shared_secret(host_secret_key, lock_public_key);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(shared_secret);
            byte[] channel_digest = md.digest("Channel".getBytes(StandardCharsets.UTF_8));
            md.reset();
            byte[] channel_key = new byte[16];
            // Folds the 32-byte channel digest to 16 bytes by XORing its two halves:
            // channel_key[0] = d[0] ^ d[16], and so on up to channel_key[15] = d[15] ^ d[31].
            for (int i = 0; i < 16; i++) {
                channel_key[i] = (byte) (channel_digest[i] ^ channel_digest[i + 16]);
            }

            md.update(shared_secret);
            byte[] master_mac_key = md.digest("Master".getBytes(StandardCharsets.UTF_8));
            md.reset();
            md.update(shared_secret);
            byte[] guest_mac_key = md.digest("Guest".getBytes(StandardCharsets.UTF_8));
            md.reset();
            md.update(shared_secret);
            byte[] totp_key = md.digest("TOTP".getBytes(StandardCharsets.UTF_8));
            md.reset();

            // All four keys are turned into strings by Utility.bytesToHex before they are set on
            // the model that presenter.saveLockData later receives.
            lockObj.setChannelKey(Utility.bytesToHex(channel_key));
            lockObj.setMasterMacKey(Utility.bytesToHex(master_mac_key));
            lockObj.setGuestMacKey(Utility.bytesToHex(guest_mac_key));
            lockObj.setTotpKey(Utility.bytesToHex(totp_key));


            SplashActivity.writeLog(TAG, "Channel key derived : " + new Date());
            SplashActivity.writeLog(TAG, "Master MAC key derived : " + new Date());
            SplashActivity.writeLog(TAG, "Guest MAC key derived : " + new Date());
            SplashActivity.writeLog(TAG, "TOTP key derived : " + new Date());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
