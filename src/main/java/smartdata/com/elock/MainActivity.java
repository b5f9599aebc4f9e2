/*
 * Hosts the lock screens as fragments and drives each lock's Bluetooth Low Energy life cycle
 * through the bound BluetoothLeService. Scan broadcasts lead to capped connect attempts for
 * displayed locks. A GATT connect then leads to service discovery, notification setup, an
 * initialization-vector read and a firmware read, which starts a time sync or a history read.
 * Notifications from the lock update lock state, battery level, key fobs and history; history
 * records are saved locally and batched for upload. Two lists hold the same lock objects:
 * _lockList is everything known and is saved through DBSource, and displayedLockList is its
 * visible subset that list indexes refer to. Touches restart a 15 s timer that, when it fires,
 * sends sleep to every connected lock one at a time.
 */
package smartdata.com.elock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import smartdata.com.elock.OAD.TIOADProfile;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.ble.BluetoothLeService;
import smartdata.com.elock.ble.Tools;
import smartdata.com.elock.common.LangUtil;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.DeviceIdRequest;
import smartdata.com.elock.dataObject.DevicesListModelListRecent;
import smartdata.com.elock.dataObject.KeyFob;
import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.dataObject.LockHistoryStatus;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.ServerTimeResponse;
import smartdata.com.elock.dataObject.SharedCodeInfo;
import smartdata.com.elock.dataObject.SharedDeviceResponse;
import smartdata.com.elock.dataObject.UploadHistoryRequest;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.fragment.AccessFragment;
import smartdata.com.elock.fragment.AccountSettingFragment;
import smartdata.com.elock.fragment.AddDeviceFragment;
import smartdata.com.elock.fragment.DisplayLockFragment;
import smartdata.com.elock.fragment.FwUpdateFragment;
import smartdata.com.elock.fragment.KeyFobSettingPage;
import smartdata.com.elock.fragment.LockHistoryFragment;
import smartdata.com.elock.fragment.LockListFragment;
import smartdata.com.elock.fragment.LockSettingFragment;
import smartdata.com.elock.fragment.PermanentSharedCodeListFragment;
import smartdata.com.elock.fragment.ShareAppAccessFragment;
import smartdata.com.elock.fragment.SharePermanentCodeFragment;
import smartdata.com.elock.fragment.SharedAccessCodeListFragment;
import smartdata.com.elock.fragment.TemporaryCodeShareFragment;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.BLECallback;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.LockListCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.GetDevicesListPresenter;
import smartdata.com.elock.presenters.ShareAppAccessPresenter;
import smartdata.com.elock.utils.AdvertiseBLERecord;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.SharedPreferenceUtils;
import smartdata.com.elock.utils.Utility;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, BLECallback, LockListCallback, CallBack, ServiceRedirection {
    /**
     * Set when the service binding completes and cleared when it drops; onDestroy unbinds only
     * while it is non-null.
     */
    public static BluetoothLeService mBluetoothLeService;
    /**
     * DATE_FORMAT parses shared-lock start and expiry dates, DATE_FORMAT_2 (two spaces before the
     * time) formats history dates and stored shared dates, DATE_FORMAT_3 parses shared-code dates
     * with a numeric zone offset, and DATE_FORMAT_5 formats the "starts at" label.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd  HH:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String DATE_FORMAT_4 = "dd/MM/yyyy HH:mm";
    public static final String DATE_FORMAT_5 = "dd MMM HH:mm";
    public static final String DATE_FORMAT_6 = "E MMM dd HH:mm zzzz yyyy";
    /**
     * Usage value meaning unlimited: checkAndUpdateLockState shows it as unlimited,
     * updateUsageCountToServer does not count opens against it, and isValidDeviceToConnect does
     * not ask for a network.
     */
    public static final int DEFAULT_PICKED_USAGE = 65535;
    private static final String TAG = "TestActivity";

    static {
        // Runs once when the class is loaded; a missing library is only logged (when logging is
        // on), so class loading does not fail here.
        try {
            System.loadLibrary("ecdhcurve25519");
            if(AppDecisionConfig.log)
                Log.e(TAG, "Loaded ecdhcurve25519 library.");
        } catch (UnsatisfiedLinkError e) {
            if(AppDecisionConfig.log)
                Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Request codes matched in onActivityResult: the first for the location-settings resolution
     * dialog, the second for the system location settings screen.
     */
    private final int REQUEST_CHECK_SETTINGS = 1;
    private final int LOCATION_SOURCE_SETTINGS = 107;
    public static boolean afterLoginSuccess;
    /**
     * Last device-list response body, kept only for the branch checks in onSuccessRedirection.
     */
    private DevicesListModelListRecent _devicesListModel;
    /**
     * Obtained in onServiceConnected; until then it is null. startScan and stopScan check for
     * that, while the other helper calls expect the service to be bound already.
     */
    private BluetoothLeService _bleHelper;
    /**
     * Every lock from the server or the local database, in server order followed by local-only
     * locks; this is the list saved by saveLocks.
     */
    private List<LockInfoModelRecent> _lockList = new ArrayList<>();
    /**
     * Locks whose isDisplaying flag is set, rebuilt by filterIsDisplayingLocks from the same
     * objects, so a change made through one list shows in the other. Every index handed in by
     * fragments (onLockClick, lockIndex bundles) points into this list.
     */
    private List<LockInfoModelRecent> displayedLockList = new ArrayList<>();
    private RelativeLayout _progressBar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient googleApiClient;
    private SettingsClient locationSettingClient;
    private LocationSettingsRequest locationSettings;
    /**
     * Latest fix from locationCallback; live open and close history records use it, and while it
     * is null they carry empty latitude and longitude.
     */
    private Location lastLocation = null;
    private LocationCallback locationCallback = null;
    /**
     * Keeps the shared-device dialog from opening twice; reset only when that dialog is confirmed.
     */
    private boolean sharedPopupVisible = false;
    /**
     * Set when the tutorial opens so that the next onPause unregisters the GATT receiver;
     * otherwise that receiver stays registered while paused.
     */
    private boolean unregisterGattBroadcast = false;
    /**
     * Lock whose usage limit was just reached; notifyDataChange disconnects it once it next
     * reports lock state 1.
     */
    private LockInfoModelRecent disconnectDevice = null;
    /**
     * While true, history records read from a lock are being gathered into deviceHistoryList for
     * historyDeviceMacId; all four fields are reset together by clearDeviceHistoryVariables.
     */
    private boolean fetchingDeviceHistory = false;
    private String historyDeviceMacId = "";
    private ArrayList<LockHistory> deviceHistoryList = new ArrayList<>();
    private boolean historyUploading = false;
    /**
     * Connect attempts started since the last scan-timer reset; a scan result starts a new attempt
     * only while this is below CONNECT_NUMBER.
     */
    private int connectingDevices = 0;
    private int CONNECT_NUMBER = 4;
    private Handler handler;
    /**
     * Uploads the gathered history batch in one request unless an upload is already running or
     * nothing was gathered. uploadHistoryToServer cancels and re-posts it 1 s after each record,
     * so it fires 1 s after the last record arrives. The list is sent by reference and is emptied
     * later by clearDeviceHistoryVariables.
     */
    private Runnable runnable = () -> {
        if (!historyUploading && deviceHistoryList.size() > 0) {
            UploadHistoryRequest request = new UploadHistoryRequest();
            request.user_id = String.valueOf(Utility.getUserId(MainActivity.this));
            request.mac_address = historyDeviceMacId;
            request.records = deviceHistoryList;
            historyUploading = true;
            updateHistoryToServer(request);
        }
    };
    /**
     * Address of the latest scan result seen outside the add-device page; a disconnect of this
     * address restarts scanning, and any GATT connect clears it.
     */
    private String connectingMac = "";
    static final int BT_ADAPTER_ON_REQUEST = 2;
    /**
     * Minimum gap in milliseconds between touch events that restart the sleep timer.
     */
    static final long frequeneLimit = 1000L;

    // Connection states: 0 disconnected, 1 connecting, 2 connected
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Utility.isEmpty(action))
                return;
            // Three service actions are handled; any other action falls through with nothing done.
            switch (action) {
                // Scan result. On the add-device page the device and raw advertisement go to that
                // fragment; elsewhere the device is matched against displayed locks by address,
                // ignoring case.
                case "com.elock.ACTION_DEVICE_SCANNED":
                    SplashActivity.writeLog(TAG, "BluetoothLeService.ACTION_DEVICE_SCANNED Page: " + currentFragment + " : " + new Date());
                    if (currentFragment instanceof AddDeviceFragment) {
                        BluetoothDevice device = intent.getParcelableExtra("DEVICE");
                        byte[] advertisingData = intent.getExtras().getByteArray("SCAN_DATA");
                        ((AddDeviceFragment) currentFragment).onDeviceScan(device, advertisingData);
                    } else {
                        BluetoothDevice device = intent.getParcelableExtra("DEVICE");
                        SplashActivity.writeLog(TAG, "BluetoothLeService.ACTION_DEVICE_SCANNED: " + device.getName() + " : " + new Date());
                        connectingMac = device.getAddress();
                        for (int i = 0; i < displayedLockList.size(); i++) {
                            if (displayedLockList.get(i).getDevice().equalsIgnoreCase(connectingMac)) {
                                // Locks whose share state forbids connecting are skipped, but they
                                // still keep the scan going because nothing is stopped for them.
                                if (!isValidDeviceToConnect(displayedLockList.get(i)))
                                    continue;

                                if (displayedLockList.get(i).getLockConnectionState() == Constants.BLEConstants.STATE_DISCONNECTED) {
                                    // A connect starts only for a disconnected lock and only below
                                    // the cap of CONNECT_NUMBER attempts; scanning is stopped
                                    // while the connect runs.
                                    if (connectingDevices < CONNECT_NUMBER) {
                                        stopScan("lock connect");
                                        connectingDevices++;
                                        // The first attempt of a batch arms a 30 s timer that
                                        // zeroes the counter and restarts scanning if it has
                                        // stopped.
                                        if (connectingDevices == 1)
                                            startScanTimer();

                                        // When connectBLE refuses, the attempt is rolled back:
                                        // state stays disconnected, the counter drops and scanning
                                        // resumes.
                                        if (!_bleHelper.connectBLE(connectingMac)) {
                                            displayedLockList.get(i).setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
                                            connectingDevices--;
                                            startScan("On lock connect");
                                        } else
                                            displayedLockList.get(i).setLockConnectionState(Constants.BLEConstants.STATE_CONNECTING);
                                    }
                                } else if (displayedLockList.get(i).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTING) {
                                    // A lock still marked connecting when it is seen again is set
                                    // back to disconnected after 2 s if nothing has changed, so a
                                    // later scan result can retry it.
                                    resetLockConnectState(i);
                                }
                                // Battery level is refreshed from the advertisement for every
                                // matched lock, whether or not a connect was started.
                                byte[] advertisingData = intent.getExtras().getByteArray("SCAN_DATA");
                                getBatteryStatusFromScanData(advertisingData, displayedLockList.get(i));
                            }
                        }
                    }
                    break;

                case "com.elock.ACTION_GATT_DISCONNECTED":
                    // The global sleep timer is stopped on any disconnect, and scanning resumes
                    // only if the lost address is the one last picked from a scan.
                    stopLockConnectTimer();
                    String macId = intent.getExtras().getString("MAC");
                    SplashActivity.writeLog(TAG, "BluetoothLeService.ACTION_GATT_DISCONNECTED: " + macId + " : " + new Date());
                    if (connectingMac.equals(macId)) {
                        connectingMac = "";
                        startScan("On device disconnect");
                    }
                    if (currentFragment instanceof AddDeviceFragment)
                        ((AddDeviceFragment) currentFragment).onDeviceDisconnect(macId);
                    else {
                        // Outside the add-device page the lock is marked disconnected with lock
                        // state 0, and the firmware page is told as well.
                        updateLockStatus(macId, null, Constants.BLEConstants.STATE_DISCONNECTED, 0);
                        if (currentFragment instanceof FwUpdateFragment)
                            ((FwUpdateFragment) currentFragment).onDeviceDisconnect();
                    }
                    break;

                case "com.elock.ACTION_GATT_CONNECTED":
                    // Scanning resumes after a connect only while the attempt counter is below the
                    // cap.
                    if (connectingDevices < CONNECT_NUMBER)
                        startScan("On device connect");

                    connectingMac = "";
                    String connectedMac = intent.getExtras().getString("MAC");
                    SplashActivity.writeLog(TAG, "BluetoothLeService.ACTION_GATT_CONNECTED: " + connectedMac + " : " + new Date());
                    if (currentFragment instanceof AddDeviceFragment) {
                        BluetoothGatt connectedPeripheral = _bleHelper.getBluetoothGatt(connectedMac);
                        ((AddDeviceFragment) currentFragment).onDeviceConnect(connectedPeripheral);
                    } else if (currentFragment instanceof FwUpdateFragment)
                        updateLockStatus(connectedMac, _bleHelper.getBluetoothGatt(connectedMac), Constants.BLEConstants.STATE_CONNECTED, 1);
                    else {
                        LockInfoModelRecent lockObj = getLockInfoObject(connectedMac);
                        startLockConnectTimer(lockObj);
                    }
                    break;
            }
        }
    };
    /**
     * Allows one low-battery dialog at a time; it is cleared only through that dialog's failure
     * callback.
     */
    boolean batteryAlertShown = false;

    /**
     * Reads the battery level from the first manufacturer-specific (type 0xFF) advertising record.
     * Byte 4 of that record's data is the raw level and goes through getBatteryStatus, so a record
     * with data length 4 or less leaves the stored level unchanged. Later 0xFF records are not
     * looked at because the loop returns at the first one.
     */
    private void getBatteryStatusFromScanData(byte[] scanRecord, LockInfoModelRecent lockInfoObject) {
        List<AdvertiseBLERecord> bleRecords = AdvertiseBLERecord.parseScanRecord(scanRecord);
        if (bleRecords.size() == 0)
            return;
        for (int i = 0; i != bleRecords.size(); ++i) {
            int dataType = bleRecords.get(i).AdType & 0xFF;
            if (dataType == 0xFF) {
                byte[] adData = bleRecords.get(i).AdData;
                if (adData != null && adData.length > 4)
                    lockInfoObject.setBattery_status(getBatteryStatus(adData[4]));
                return;
            }
        }
    }

    /**
     * AppDecisionConfig.UseNewTimerForSendLockSleep picks the single 15 s timer shared by all
     * locks; otherwise each lock gets its own timer.
     */
    private void startLockConnectTimer(LockInfoModelRecent lockObj) {
        if (AppDecisionConfig.UseNewTimerForSendLockSleep)
            startLockConnectTimer_new();
        else
            startLockConnectTimer_old(lockObj);
    }

    /**
     * Only the shared timer is stopped here; per-lock timers are cancelled in sleepLock.
     */
    private void stopLockConnectTimer() {
        if (AppDecisionConfig.UseNewTimerForSendLockSleep)
            stopLockConnectTimer_new();
    }

    /**
     * Per-lock timer, armed only on the lock list page: 15 s after connect it calls sleepLock. The
     * null checks keep repeated connects from stacking a second timer on the same lock.
     */
    private void startLockConnectTimer_old(LockInfoModelRecent lockObj) {
        if (currentFragment instanceof LockListFragment && lockObj != null) {
            if (lockObj.handler == null && lockObj.runnable == null) {
                lockObj.handler = new Handler();
                lockObj.runnable = () -> {
                    sleepLock(lockObj);
                };
                lockObj.handler.postDelayed(lockObj.runnable, 15000);
            }
        }
    }

    /**
     * Marks every lock disconnected with lock state 0 and saves the list. The copy is refilled
     * into the same _lockList object, so references held elsewhere keep seeing it.
     */
    private void resetLockConnection() {
        List<LockInfoModelRecent> tempList = new ArrayList<>();
        tempList.addAll(_lockList);
        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
            tempList.get(i).setLockState(0);
        }
        _lockList.clear();
        _lockList.addAll(tempList);
        saveLocks();
    }

    /**
     * Fires 30 s after the first connect attempt of a batch. It restarts scanning only if scanning
     * is idle, but always zeroes connectingDevices, even for connects still in progress.
     */
    private void startScanTimer() {
        new Handler().postDelayed(() -> {
            if (!_bleHelper.isScanRunning()) {
                startScan("On scan timer after 30 sec");
                Toast.makeText(_bleHelper, "Start searching again...", Toast.LENGTH_SHORT).show();
            }
            connectingDevices = 0;
        }, 30000);
    }

    /**
     * Called when a lock is seen again while still connecting; the catch covers an index that no
     * longer fits the list.
     */
    private void resetLockConnectState(int i) {
        try {
            if (displayedLockList.get(i).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTING) {
                // The lock itself is kept, as the list may change within the 2 s.
                LockInfoModelRecent lock = displayedLockList.get(i);
                new Handler().postDelayed(() -> {
                    if (lock.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTING)
                        lock.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
                }, 2000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the adapter turns off: the enable button retries makeSureBtIsOn and the other
     * button closes the activity.
     */
    private void onBluetoothDisabled() {
        Utility.createAlertDialog(this, getString(R.string.please_enable_bluetooth), getString(R.string.enable), getString(R.string.close_application), true, new DialogCallback() {
            @Override
            public void onSuccess() {
                makeSureBtIsOn();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }

    private void onBluetoothEnabled() {
        startScan("On bluetooth enable");
    }

    /**
     * Reacts only to adapter on and off changes; intermediate states such as turning on are
     * ignored.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Utility.isEmpty(action))
                return;
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int bt_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (bt_state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                } else if (bt_state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            }
        }
    };

    /**
     * initializeView must run before bindData, which reads the navigation header. The service
     * binds asynchronously, so Bluetooth work waits for onServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        initializeView();
        bindService();
        bindData();
        openLockListingPage();
        openLockListingPage();

        SplashActivity.writeLog(TAG, "Device SDK Version " + Build.VERSION.SDK_INT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1337 is the code hasLocationPermission requests with; location is fetched only when both
        // coarse and fine access are granted, otherwise a dialog points to the app settings.
        if (requestCode == 1337) {
            if (canAccessCoarseLocation() && canAccessFineLocation())
                fetchUserCurrentLocation();
            else if (!canAccessCoarseLocation() || !canAccessFineLocation()) {
                showMessage(getString(R.string.app_need_location_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume registers the GATT, GPS-switch, Bluetooth-state and network receivers.
        // onPause removes the network and GPS ones; the GATT one is removed only after the
        // tutorial flag.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerReceiver(mGpsSwitchStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, intentFilter);
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkIntentFilter);
        // The fused location client and its settings request are built once per activity instance
        // and reused on later resumes.
        if (googleApiClient == null) {
            googleApiClient = LocationServices.getFusedLocationProviderClient(this);
            locationSettingClient = LocationServices.getSettingsClient(this);
            locationRequest = LocationRequest.create();
            // Updates are asked for every 10 s, at most every 5 s, with high accuracy.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            locationSettings = builder.build();
        }

        fetchUserCurrentLocation();
        // When online, the lock list is fetched through deleteLockIfExist; the line below loads
        // the stored list right away when offline.
        deleteLockIfExist();
        if (!CommunicationManager.getInstance().isConnected())
            fetchDeviceList(false);

        // Any failure of this server ping marks every stored lock disconnected.
        getServerStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppDecisionConfig.log)
            Log.e(TAG, "onPause");

        // Scanning is restarted here if it has stopped, so it keeps running while the tutorial is
        // in front.
        if (unregisterGattBroadcast) {
            unregisterGattBroadcast = false;
            unregisterReceiver(mGattUpdateReceiver);
            if (!_bleHelper.isScanRunning())
                startScan("on pause");
        }
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(mGpsSwitchStateReceiver);

        // A lock left open by this activity is sent a close on every pause.
        closeLockIfOpened();
    }

    /**
     * openingLockIndex is set by openLock and points into displayedLockList; any exception, such
     * as an index that no longer fits, is only printed.
     */
    private void closeLockIfOpened() {
        try {
            if (openingLockIndex >= 0) {
                if (AppDecisionConfig.log)
                    Log.e(TAG, "Index: " + openingLockIndex);
                _bleHelper.closeLock(displayedLockList.get(openingLockIndex));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Scanning and location updates stop first; each unbind and unregister is wrapped so one that
     * is not registered does not stop the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan("On Destroy");
        googleApiClient.removeLocationUpdates(locationCallback);
        try {
            if (mBluetoothLeService != null)
                unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Order of checks: close the drawer, leave the app from the lock list, defer to the
        // firmware page unless an OAD image is connected, and block back while the lock display
        // page has a request running.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragment instanceof LockListFragment) {
            finish();
        } else if (currentFragment instanceof FwUpdateFragment) {
            FwUpdateFragment fragment = (FwUpdateFragment) currentFragment;
            if (!isOadImg)
                fragment.onBackPressed();
        } else {
            if (currentFragment instanceof DisplayLockFragment) {
                DisplayLockFragment displayLockFragment = (DisplayLockFragment) currentFragment;

                if (displayLockFragment.isApiRunning()) {
                    return;
                }
            }
            // Pages tied to one lock send it sleep through their own fragment before being popped,
            // then the list is refreshed.
            if (currentFragment instanceof LockSettingFragment) {
                LockSettingFragment fragment = (LockSettingFragment) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof LockHistoryFragment) {
                LockHistoryFragment fragment = (LockHistoryFragment) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof AccessFragment) {
                AccessFragment fragment = (AccessFragment) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof KeyFobSettingPage) {
                KeyFobSettingPage fragment = (KeyFobSettingPage) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof ShareAppAccessFragment) {
                ShareAppAccessFragment fragment = (ShareAppAccessFragment) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof SharePermanentCodeFragment) {
                SharePermanentCodeFragment fragment = (SharePermanentCodeFragment) currentFragment;
                fragment.sleepLock();
            } else if (currentFragment instanceof TemporaryCodeShareFragment) {
                TemporaryCodeShareFragment fragment = (TemporaryCodeShareFragment) currentFragment;
                fragment.sleepLock();
            }
            popBackFragment(currentFragment);
            refreshLockListing();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.display_locks:
            // Opens the lock display page only when at least one lock is known.
            if (_lockList != null && _lockList.size() > 0)
                displayLocks();
            else {
                Toast.makeText(this, getString(R.string.no_device_available), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case R.id.account_setting:
            openAccountSetting();
            break;
        case R.id.sign_out:
            alertLogOut();
            break;
        case R.id.tutorial:
            openTutorialPage();
            break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts the initialization-vector read whose result comes back through saveIvArray.
     */
    public void readInitializationVector(BluetoothGatt connectedPeripheral) {
        _bleHelper.readInitializationVectorValue(connectedPeripheral);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt peripheral,
            BluetoothGattCharacteristic characteristic) {
        // Only the add-device page uses plain reads; elsewhere the result is dropped.
        if (currentFragment instanceof AddDeviceFragment)
            ((AddDeviceFragment) currentFragment).onCharacteristicRead(characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt peripheral,
            BluetoothGattCharacteristic characteristic) {
        // Only the firmware page uses notifications delivered through this path.
        if (currentFragment instanceof FwUpdateFragment)
            ((FwUpdateFragment) currentFragment).onCharacteristicChanged(peripheral, characteristic);
    }

    /**
     * Every notification goes through key-fob and battery checks, then the sleep check, then state
     * parsing (skipped on the add-device page), and finally goes to the visible page. The lock
     * settings page receives only data from its own lock address.
     */
    @Override
    public void onDataAvailable(byte[] data, String macAddressString) {
        if(AppDecisionConfig.log)
            Log.e(TAG, "onDataAvailable: " + Arrays.toString(data));
        updateKeyfobData(data, macAddressString);
        checkNeedSleepOnDataCombination(data, getLockInfoObject(macAddressString));
        if (!(currentFragment instanceof AddDeviceFragment))
            readChangeCharacteristicData(data, getLockInfoObject(macAddressString));
        if (!(currentFragment instanceof LockListFragment)) {
            if (currentFragment instanceof FwUpdateFragment) {
                ((FwUpdateFragment) currentFragment).onDataAvailable(data,
                        getLockInfoObject(macAddressString));
            } else if (currentFragment instanceof LockSettingFragment) {
                if (((LockSettingFragment) currentFragment).getLockMacAddress()
                        .equals(macAddressString)) {
                    ((LockSettingFragment) currentFragment).onDataAvailable(data, macAddressString);
                }
            } else if (currentFragment instanceof SharePermanentCodeFragment) {
                ((SharePermanentCodeFragment) currentFragment).onDataAvailable(data,
                        macAddressString);
            } else if (currentFragment instanceof PermanentSharedCodeListFragment)
                ((PermanentSharedCodeListFragment) currentFragment).onDataAvailable(data,
                        macAddressString);
            else if (currentFragment instanceof AddDeviceFragment)
                ((AddDeviceFragment) currentFragment).onDataAvailable(data);
            else if (currentFragment instanceof KeyFobSettingPage)
                ((KeyFobSettingPage) currentFragment).onDataAvailable(data, macAddressString);
        }
    }

    /**
     * True when the most recently discovered peripheral exposes the OAD service; onBackPressed
     * reads it to keep the firmware page from being left.
     */
    public static boolean isOadImg;

    @Override
    public void onLeServiceDiscovered(BluetoothGatt connectedPeripheral) {
        // A peripheral running the OAD image gets no initialization-vector read; the peripheral is
        // only attached to its matching displayed lock, and the firmware page is prepared if it is
        // showing.
        isOadImg = hasOADService(connectedPeripheral.getServices());
        if (isOadImg) {
            if (displayedLockList != null && displayedLockList.size() > 0) {
                for (int i = 0; i < displayedLockList.size(); i++) {
                    if (displayedLockList.get(i).getDevice()
                            .equalsIgnoreCase(connectedPeripheral.getDevice().getAddress())) {
                        LockInfoModelRecent lockObject = displayedLockList.get(i);
                        lockObject.setConnected_peripheral(connectedPeripheral);
                        displayedLockList.remove(i);
                        displayedLockList.add(i, lockObject);
                    }
                }
            }
            if (currentFragment instanceof FwUpdateFragment) {
                enableCharacteristicNotification(connectedPeripheral);
                ((FwUpdateFragment) currentFragment).onServiceDiscovered();
            }
        } else {
            if (currentFragment instanceof AddDeviceFragment)
                ((AddDeviceFragment) currentFragment).onLeServiceDiscovered(connectedPeripheral);
            else if (currentFragment instanceof FwUpdateFragment) {
                // For normal firmware, notifications are enabled first and the initialization
                // vector is read 800 ms later on the main looper.
                enableCharacteristicNotification(connectedPeripheral);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> readInitializationVector(connectedPeripheral), 800);
                ((FwUpdateFragment) currentFragment).onServiceDiscovered();
            } else {
                enableCharacteristicNotification(connectedPeripheral);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> readInitializationVector(connectedPeripheral), 800);
            }
        }
    }

    /**
     * Verify that the OAD service is included in the GATT server.
     */
    private boolean hasOADService(List<BluetoothGattService> list) {
        // Checks every service without stopping at the first match; an empty service list gives
        // false.
        boolean isOadImg = false;
        for (BluetoothGattService service : list) {
            if (TIOADProfile.isOadService(service))
                isOadImg = true;
        }
        return isOadImg;
    }

    @Override
    public void saveFirmwareVersion(BluetoothGattCharacteristic characteristic, String macId) {
        try {
            if (currentFragment instanceof AddDeviceFragment)
                ((AddDeviceFragment) currentFragment).saveFirmwareVersion(characteristic);
            else {
                LockInfoModelRecent lockObj = getLockInfoObject(macId);
                if (lockObj == null)
                    return;
                lockObj.setFirmwareVersion(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                if (currentFragment instanceof LockListFragment) {
                    if (lockObj.getUserType().equals(getString(R.string.admin_s)))
                        sendSyncTime(lockObj);
                    else {
                        _bleHelper.requestLockHistory(lockObj);
                    }
                } else if (currentFragment instanceof SharePermanentCodeFragment) {
                    ((SharePermanentCodeFragment) currentFragment).sharePermanentCode();
                } else if (currentFragment instanceof FwUpdateFragment) {
                    ((FwUpdateFragment) currentFragment).afterIvReceived();
                } else if (currentFragment instanceof LockSettingFragment) {
                    ((LockSettingFragment) currentFragment).updateFirmwareVersion();
                }

                if (!(currentFragment instanceof FwUpdateFragment))
                    updateLockToServer(lockObj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveIvArray(byte[] data, String macId, boolean isSuccess) {
        SplashActivity.writeLog(TAG, "Device saveIvArray: " + macId);
        if (currentFragment instanceof AddDeviceFragment)
            ((AddDeviceFragment) currentFragment).saveIvArray(data, macId);
        else {
            LockInfoModelRecent lockObj = getLockInfoObject(macId);
            if (lockObj != null) {
                lockObj.setIV(data);
                if (isSuccess) {
                    BluetoothGatt connectedPeripheral = _bleHelper.getBluetoothGatt(lockObj.getDevice());

                    readFirmwareVersion(connectedPeripheral);
                    runOnUiThread(() -> {
                        updateLockStatus(lockObj.getDevice(), connectedPeripheral, Constants.BLEConstants.STATE_CONNECTED, 1);
                        // The "connected" toast is skipped on the lock list page and on the three
                        // single-lock pages, which show the state themselves.
                        if (!(currentFragment instanceof LockListFragment)
                                && !(currentFragment instanceof LockSettingFragment)
                                && !(currentFragment instanceof LockHistoryFragment)
                                && !(currentFragment instanceof AccessFragment)) {
                            Toast.makeText(MainActivity.this, getString(R.string.lock_connected),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A single-lock page gets onDeviceConnect when the connected lock is its own;
                    // any other lock is marked connected and checked for proximity opening.
                    if (currentFragment instanceof LockHistoryFragment) {
                        LockHistoryFragment fragment = (LockHistoryFragment) currentFragment;
                        if (fragment.getLockMacAddress()
                                .equals(connectedPeripheral.getDevice().getAddress())) {
                            fragment.onDeviceConnect(connectedPeripheral);
                        } else {
                            lockObj.setConnected_peripheral(connectedPeripheral);
                            lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTED);
                            checkLockProximity(lockObj);
                        }
                    } else if (currentFragment instanceof AccessFragment) {
                        AccessFragment fragment = (AccessFragment) currentFragment;
                        if (fragment.getLockMacAddress()
                                .equals(connectedPeripheral.getDevice().getAddress())) {
                            fragment.onDeviceConnect(connectedPeripheral);
                        } else {
                            lockObj.setConnected_peripheral(connectedPeripheral);
                            lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTED);
                            checkLockProximity(lockObj);
                        }
                    } else if (currentFragment instanceof LockSettingFragment) {
                        LockSettingFragment fragment = (LockSettingFragment) currentFragment;
                        if (fragment.getLockMacAddress()
                                .equals(connectedPeripheral.getDevice().getAddress())) {
                            fragment.onDeviceConnect(connectedPeripheral);
                        } else {
                            lockObj.setConnected_peripheral(connectedPeripheral);
                            lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTED);
                            checkLockProximity(lockObj);
                        }
                    } else {
                        lockObj.setConnected_peripheral(connectedPeripheral);
                        lockObj.setLockConnectionState(Constants.BLEConstants.STATE_CONNECTED);
                        checkLockProximity(lockObj);
                        if (currentFragment instanceof KeyFobSettingPage)
                            ((KeyFobSettingPage) currentFragment).onDeviceConnect();
                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt peripheral,
            BluetoothGattCharacteristic characteristic) {
        if (currentFragment instanceof AddDeviceFragment)
            ((AddDeviceFragment) currentFragment).onCharacteristicWrite(characteristic);
        else {
            // Outside the add-device page written values are only logged.
            byte[] value = characteristic.getValue();
            if (AppDecisionConfig.log)
                Log.e(TAG, "onCharacteristicWrite " + Arrays.toString(value));
        }
    }

    @Override
    public void onSuccessRedirection(Response response, int taskId) {
        _devicesListModel = (DevicesListModelListRecent) response.body();
        if (_devicesListModel != null && _devicesListModel.getStatus() == 1) {
            updateLocalListByServerList(_devicesListModel.getData());
            runUpdateLocksStates();
            getServerTime();
        } else if (_devicesListModel != null && _devicesListModel.getMessage() != null) {
            Toast.makeText(this, _devicesListModel.getMessage(), Toast.LENGTH_LONG).show();
            _progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list in server order, copying local runtime state into each server lock that
     * matches a local one by indexOf, then appends local locks the server did not return. Example:
     * local A,B,C and server C,D give C (with local state), D, A, B. The new sleep timer is
     * restarted afterwards.
     */
    private void updateLocalListByServerList(List<LockInfoModelRecent> serverList) {
        List<LockInfoModelRecent> mergeList = new ArrayList<LockInfoModelRecent>();
        for (LockInfoModelRecent lockObject : serverList) {
            int index = _lockList.indexOf(lockObject);
            if (index == -1) {
                mergeList.add(lockObject);
            } else {
                _lockList.get(index).cloneLocalStateTo(lockObject);
                mergeList.add(lockObject);
                _lockList.remove(index);
            }
        }
        mergeList.addAll(_lockList);
        _lockList = mergeList;
        startLockConnectTimer_new();
    }

    /**
     * Sends a get-state command to every lock, including hidden ones.
     */
    private void runUpdateLocksStates() {
        for (LockInfoModelRecent lockObject : _lockList)
            sendGetState(lockObject);
    }

    @Override
    public void onFailureRedirection(int taskId, String errorMessage) {
        _progressBar.setVisibility(View.GONE);
        _lockList = DBSource.getInstance(this).getLocks();
        setSharedDevicesState();
        filterIsDisplayingLocks();
        refreshLockListing();
        startScan("if network error");
    }

    /**
     * -1 means no lock has been opened through openLock.
     */
    private int openingLockIndex = -1;

    @Override
    public void onLockClick(int index) {
        LockInfoModelRecent lockObj = displayedLockList.get(index);
        if (lockObj.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
            if (lockObj.getLockState() == 1) {
                openLock(lockObj);
            } else if (lockObj.getLockState() == 2) {
                setCommandInLock(lockObj.getDevice(), 34);
                _bleHelper.closeLock(lockObj);
            }
        }
    }

    @Override
    public void onLockSettingClick(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("lockIndex", index);
        bundle.putString("device_address", displayedLockList.get(index).getDevice());
        LockSettingFragment fragment = new LockSettingFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    @Override
    public void onHistoryClick(int index) {
        Bundle bundle = new Bundle();
        bundle.putString("device_address", displayedLockList.get(index).getDevice());
        bundle.putInt("lockIndex", index);
        LockHistoryFragment fragment = new LockHistoryFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    @Override
    public void onAccessClick(int index) {
        // Only admins reach the access page; others see an information dialog.
        if (displayedLockList.get(index).getUserType().equalsIgnoreCase(getString(R.string.admin))) {
            Bundle bundle = new Bundle();
            bundle.putInt("lockIndex", index);
            AccessFragment fragment = new AccessFragment();
            fragment.setArguments(bundle);
            openFragment(fragment);
        } else
            Utility.openPAlertDialog(this, getString(R.string.not_admin_user),
                    getString(R.string.ok), new DialogCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
    }

    @Override
    public void onResult(Response response, int taskId, int status, String message) {
        // 114: history upload request
        if (taskId == Constants.TaskID.UPDATE_HISTORY) {
            // Clearing the history batch is delayed 2 s by clearDeviceHistoryVariables.
            if (fetchingDeviceHistory)
                clearDeviceHistoryVariables();
        }
    }

    @Override
    public void handleDeviceConnectState(LockInfoModelRecent lockObj) {
        if (lockObj.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTING) {
            lockObj.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
            for (int i = 0; i < displayedLockList.size(); i++) {
                if (displayedLockList.get(i).getDevice().equals(lockObj.getDevice())) {
                    displayedLockList.remove(i);
                    displayedLockList.add(i, lockObj);
                }
            }
        }
    }

    @Override
    public void saveLockHistory(byte[] data, String macAddressString) {
        uploadHistoryToServer(data, macAddressString, true, "");
        if (data != null && data.length > 8 && data[8] > 0)
            readHistoryFromDevice(getLockInfoObject(macAddressString));
    }

    private void bindService() {
        // Binding is asynchronous; BIND_AUTO_CREATE starts the service if it is not running.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.initialize(MainActivity.this);
            _bleHelper = BluetoothLeService.getInstance(MainActivity.this);
            makeSureBtIsOn();
            startScan("On BluetoothService connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * If the adapter is off, after 200 ms it retries enabling up to five times, 200 ms apart
     * (about 1 s), then falls back to the system enable dialog. A refusal there comes back to
     * onActivityResult, which calls this again. The sleeps run on the thread whose looper the
     * Handler was created on.
     */
    public void makeSureBtIsOn() {
        _bleHelper.checkBLESupport();

        if (!_bleHelper.isEnabled()) {
            _bleHelper.tryToEnableBT();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int tryEnables = 0;
                    // try to turn on bt with manager.adapter.isEnabled(). Do
                    // this for 1 seconds to avoid being stuck.
                    while (tryEnables++ < 5) {
                        if (_bleHelper.isEnabled()) {
                            return;
                        }
                        _bleHelper.tryToEnableBT();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!_bleHelper.isEnabled()) {
                        // still not turned on after 5 tries, this is the
                        // standard way to turn it on.
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, BT_ADAPTER_ON_REQUEST);
                    }
                }
            }, 200);
        }
    }

    // Lock states: 1 closed, 2 error, 3 open
    public void readChangeCharacteristicData(byte[] data, LockInfoModelRecent lockObj) {
        // Frames need at least 4 bytes: byte 0 command, byte 1 open flag, byte 2 lock state, byte
        // 3 raw battery. Only command 0 or 1 frames from a known lock are used.
        if (data == null || data.length < 4)
            return;
        int openFlag = data[1];
        int lockState = data[2];
        byte batteryState = data[3];

        if (lockObj != null) {
            if (data[0] == 0 || data[0] == 1) {
                // Acts on changes only: a move to state 2 vibrates; a move from 3 to 1 logs a
                // close and sends sleep; a move to 3 logs an open, which also updates usage and
                // single-use proximity.
                if (lockObj.getLockState() != lockState) {
                    switch (lockState) {
                    case 2:
                        Utility.makeVibration(this);
                        break;

                    case 1:
                        if (lockObj.getLockState() == 3) {
                            uploadHistoryToServer(data, lockObj.getDevice(), false,
                                    getString(R.string.lock_close));
                            sleepLock(lockObj);
                        }
                        break;

                    case 3:
                        uploadHistoryToServer(data, lockObj.getDevice(), false,
                                getString(R.string.lock_open));
                        if(AppDecisionConfig.log)
                            Log.e(TAG, "" + lockObj.getLockState());
                        break;
                    }
                }
                lockObj.setLockState(lockState);
                notifyDataChange(lockObj);
                // Command 20 is recorded by sendSyncTime, so the first state frame after a time
                // sync starts the history read and clears the marker.
                if (lockObj.command == 20) {
                    lockObj.command = -1;
                    readHistoryFromDevice(lockObj);
                }
                // An open flag of 1 on a connected lock opens it automatically when proximity is
                // on and either always-on or not yet used once.
                if (openFlag == 1 && lockObj.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                    if (lockObj.isProximityOn()
                            && (lockObj.isProximityAlwaysOn() || !lockObj.isSingleUseUsed())) {
                        openLock(lockObj);
                    }
                }

                // When AppDecisionConfig.filterBatteryShowItOnlyOnGetState is set, battery is
                // taken only while command 32 is recorded for the lock.
                if (!AppDecisionConfig.filterBatteryShowItOnlyOnGetState
                        || lockObj.command == 32) {
                    int battery_status = getBatteryStatus(batteryState);
                    lockObj.setBattery_status(battery_status);
                }
            }
        }
    }

    /**
     * Runs before readChangeCharacteristicData, so getLockState is still the previous state. A
     * frame with command 0 or 1 and state 1 after state 3 sends sleep; a frame with command 0 and
     * state 1 sends sleep again. A command-0 close after open therefore sends two sleep commands.
     */
    private void checkNeedSleepOnDataCombination(byte[] data, LockInfoModelRecent lockObj) {
        if(data == null || data.length < 3 || lockObj == null)
            return;

        if(AppDecisionConfig.log) Log.i("checkNeedSleepOnData", LangUtil.bytesAsStingHex(data));

        int commandFromData = data[0];
        int lockState = data[2];
        if ((commandFromData == 0 || commandFromData == 1)
                && (lockState == 1) && (lockObj.getLockState() == 3)) {
            if(AppDecisionConfig.log) Log.i("checkNeedSleepOnData", "command for sleep " + LangUtil.bytesAsStingHex(data));
            sendSleepLockNew(lockObj);
        }

        if(data[0] == 0 && data[2] == 1)
            sendSleepLockNew(lockObj);
    }

    /**
     * Cancels the lock's per-lock timer, clearing its fields even if cancelling throws, then calls
     * sendSleepLockOld 1 s later; that call does nothing while the new timer is in use.
     */
    private void sleepLock(final LockInfoModelRecent lockObj) {
        try {
            if (lockObj.handler != null && lockObj.runnable != null)
                lockObj.handler.removeCallbacks(lockObj.runnable);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            lockObj.handler = null;
            lockObj.runnable = null;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            sendSleepLockOld(lockObj);
        }, 1000);
    }

    private void readHistoryFromDevice(LockInfoModelRecent lockObj) {
        // Results come back one record at a time through saveLockHistory.
        _bleHelper.requestLockHistory(lockObj);
    }

    private void notifyDataChange(LockInfoModelRecent lockObj) {
        // The lock marked by disconnectDevice is disconnected the first time it reports lock state
        // 1, and its state is reset to disconnected and 0.
        notifyLockListAdapter(lockObj);
        if (disconnectDevice != null
                && disconnectDevice.getDevice().equals(lockObj.getDevice())) {
            if (lockObj.getLockState() == 1) {
                disconnectDevice = null;
                lockObj.setLockConnectionState(Constants.BLEConstants.STATE_DISCONNECTED);
                lockObj.setLockState(0);
                disconnectLock(lockObj);
                notifyLockListAdapter(lockObj);
            }
        }
    }

    private void uploadHistoryToServer(byte[] data, String macAddressString, boolean isOnAppOpen,
            String lockEventString) {
        LockInfoModelRecent lockObj = getLockInfoObject(macAddressString);
        // Only the open event string updates single-use proximity and the usage count.
        if (lockEventString.equals(getString(R.string.lock_open))) {
            checkForProximityAlwaysOnStatus(lockObj);
            updateUsageCountToServer(lockObj);
        }

        if (isOnAppOpen) {
            if(AppDecisionConfig.log)
                Log.e(TAG, "History : " + Arrays.toString(data));
            // A record needs 10 bytes with a nonzero first byte; others are ignored except for the
            // logging.
            if (data != null && data.length >= 10 && data[0] != 0x00) {
                fetchingDeviceHistory = true;
                historyDeviceMacId = macAddressString;

                // Cancels the pending batch upload so it can be re-posted 1 s after this record.
                if (handler != null){
                    if(runnable != null)
                        handler.removeCallbacks(runnable);
                }

                byte[] timeArray = new byte[8];
                System.arraycopy(data, 0, timeArray, 0, 8);

                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_2,
                        Locale.getDefault());

                // getInt reads only bytes 0 to 3 as little-endian seconds since the epoch; bytes 4
                // to 7 are copied but unused. Example: bytes 10 00 00 00 give 16 seconds.
                ByteBuffer buff = ByteBuffer.wrap(timeArray);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                int seconds = buff.getInt();
                Date d = new Date(seconds * 1000L);

                String time = dateFormat.format(d);

                int lockEventByte = data[8];
                int userByte = data[9];

                // The user byte is masked to 0..255 before the lookups.
                userByte = userByte & 0xff;
                String userType = Tools.getUserStringFromIndex(userByte);
                String lockEvent = Tools.getEventStringFromIndex(this, (byte) lockEventByte);
                // Key-fob events take their name from the lock's key-fob list by index; other
                // events that map to "User" take the shared name of the access code with that
                // index.
                if (lockEvent.equals(getString(R.string.open_with_keyfob))) {
                    userType = getKeyFobUserName(userByte, lockObj);
                } else {
                    if (userType.equalsIgnoreCase("User")) {
                        userType = getUserName(userByte, lockObj);
                    }
                }
                if(AppDecisionConfig.log)
                    Log.e(TAG, "History time: " + time);
                if(AppDecisionConfig.log)
                    Log.e(TAG, "History lock event: " + lockEventByte);
                if(AppDecisionConfig.log)
                    Log.e(TAG, "History user type: " + userType);

                // Events 4 and 5 are neither saved nor uploaded, but the upload timer is still
                // re-posted below.
                if (lockEventByte != 4 && lockEventByte != 5) {
                    LockHistory lockHistoryObject = new LockHistory();
                    lockHistoryObject.setUser_type(userType);
                    lockHistoryObject.setDate(time);
                    lockHistoryObject.setEvent(Tools.getEventStringFromIndex(this, (byte) lockEventByte));
                    lockHistoryObject.setLatitude("");
                    lockHistoryObject.setLongtitude("");
                    saveLockHistory(macAddressString, lockHistoryObject);
                    deviceHistoryList.add(lockHistoryObject);
                }

                // The timer handler is created on the main looper, whichever thread the record
                // arrived on.
                new Handler(Looper.getMainLooper()).post(() -> {
                    handler = new Handler();
                    handler.postDelayed(runnable, 1000);
                });
            }
        } else {

            // Live event: one record with the phone's current time, the user label from
            // getUserType and the last known location.
            UploadHistoryRequest request = new UploadHistoryRequest();
            request.user_id = String.valueOf(Utility.getUserId(this));
            String latitude = "", longitude = "";
            if (lastLocation != null) {
                latitude = String.valueOf(lastLocation.getLatitude());
                longitude = String.valueOf(lastLocation.getLongitude());
            }
            request.mac_address = macAddressString;
            ArrayList<LockHistory> list = new ArrayList<LockHistory>();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_2, Locale.getDefault());
            String date = dateFormat.format(new Date());

            if (!lockEventString.equalsIgnoreCase("Lock Close")) {
                request.mac_address = macAddressString;
                LockHistory lockHistoryObject = new LockHistory();
                lockHistoryObject.setUser_type(getUserType(lockObj));
                lockHistoryObject.setDate(date);
                lockHistoryObject.setEvent(lockEventString);
                lockHistoryObject.setLatitude(latitude);
                lockHistoryObject.setLongtitude(longitude);
                saveLockHistory(macAddressString, lockHistoryObject);
                list.add(lockHistoryObject);
                request.records = list;
                updateHistoryToServer(request);
            }
        }
    }

    /**
     * Locks with a share code and a code name report that name; everything else, including a null
     * lock, reports the admin label.
     */
    private String getUserType(LockInfoModelRecent lockObj) {
        if (lockObj == null || Utility.isEmpty(lockObj.getShareCode())
                || Utility.isEmpty(lockObj.getCodeName()))
            return getString(R.string.admin);
        return lockObj.getCodeName();
    }

    /**
     * Runs 2 s after the upload result: it empties the batch, clears the flags and cancels any
     * pending upload.
     */
    private void clearDeviceHistoryVariables() {
        new Handler().postDelayed(() -> {
            deviceHistoryList.clear();
            fetchingDeviceHistory = false;
            historyUploading = false;
            historyDeviceMacId = "";
            if (handler != null){
                if(runnable != null)
                    handler.removeCallbacks(runnable);
            }
        }, 2000);
    }

    private void initializeView() {
        _progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void bindData() {
        // The version label is fixed in code rather than read from the package.
        TextView appVersionTv = (TextView) navigationView.getHeaderView(0)
                .findViewById(R.id.app_version_tv);
        appVersionTv.setText(getString(R.string.version) + " 3.1.0");

        // Stores the latest fix; results without a location are ignored.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    lastLocation = locationResult.getLastLocation();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepting the settings dialog retries the location request, and so does returning from
        // the system location screen with RESULT_CANCELED.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            requestUserLocation();
        } else if (requestCode == LOCATION_SOURCE_SETTINGS && resultCode == RESULT_CANCELED) {
            requestUserLocation();
        }

        // Any result other than OK from the Bluetooth enable dialog asks again.
        if (requestCode == BT_ADAPTER_ON_REQUEST && resultCode != RESULT_OK) {
            makeSureBtIsOn();
        }
    }

    private void openAccountSetting() {
        AccountSettingFragment accountSettingFragment = new AccountSettingFragment();
        openFragment(accountSettingFragment);
    }

    private void openTutorialPage() {
        // The flag makes onPause unregister the GATT receiver while the tutorial is shown.
        stopScan("Opening Tutorial");
        unregisterGattBroadcast = true;
        startActivity(new Intent(this, TutorialActivity.class));
    }

    private void displayLocks() {
        DisplayLockFragment displayLockFragment = new DisplayLockFragment();
        openFragment(displayLockFragment);
    }

    /**
     * Rules in order. A user lock whose state text is expired, not started, "starts at…", no
     * network or time expired is refused. An admin lock (matched ignoring case) is allowed. A user
     * lock with limited usage is refused with a toast while there is no network. Any other lock is
     * allowed.
     */
    private boolean isValidDeviceToConnect(LockInfoModelRecent lockObj) {
        if (lockObj.getUserType().equalsIgnoreCase(getString(R.string.user))
                && (lockObj.getState().equalsIgnoreCase(getString(R.string.expired))
                        || lockObj.getState().contains(getString(R.string.time_start_at))
                        || lockObj.getState().contains(getString(R.string.time_not_started))
                        || lockObj.getState().contains(getString(R.string.no_network))
                        || lockObj.getState().contains(getString(R.string.time_expired))))
            return false;
        else if (lockObj.getUserType().equalsIgnoreCase(getString(R.string.admin).toLowerCase()))
            return true;
        else if (lockObj.getUserType().equalsIgnoreCase(getString(R.string.user))
                && lockObj.getUsage() != DEFAULT_PICKED_USAGE && !isNetworkAvailable()) {
            Toast.makeText(_bleHelper, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        } else
            return true;
        return false;
    }

    private void setSharedDevicesState() {
        for (int i = 0; i < _lockList.size(); i++) {
            checkAndUpdateLockState(_lockList.get(i));
        }
    }

    /**
     * Recomputes the state text of a user lock; admin locks are left as they are. Expiry is
     * checked first, then usage.
     */
    private void checkAndUpdateLockState(LockInfoModelRecent lockObj) {
        if (lockObj.getUserType().equalsIgnoreCase(getString(R.string.user))) {
            final int POSSIBLE_EXPIRY_OK = 0;
            final int POSSIBLE_EXPIRY_NOT_STARTED = 1;
            final int POSSIBLE_EXPIRY_EXPIRED = 2;
            final int POSSIBLE_EXPIRY_NO_NETWORK = 3;

            int possibleExpiry = POSSIBLE_EXPIRY_OK;

            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());


            // Start and expiry are parsed as local time with DATE_FORMAT and compared with server
            // time only while connected; offline gives the no-network state, and a parse failure
            // leaves the state as OK.
            if (lockObj.isExpiryEnable()) {
                try {
                    Date startDate = dateFormat.parse(lockObj.getStartDate());
                    Date endDate = dateFormat.parse(lockObj.getExpiryDate());
                    if (CommunicationManager.getInstance().isConnected()) {
                        Date serverDateTime = getServerDateTime();
                        if (endDate.before(serverDateTime))
                            possibleExpiry = POSSIBLE_EXPIRY_EXPIRED;
                        else if (startDate.after(serverDateTime))
                            possibleExpiry = POSSIBLE_EXPIRY_NOT_STARTED;
                    } else // if server time is not available then don't set
                           // Time Exist status
                        possibleExpiry = POSSIBLE_EXPIRY_NO_NETWORK;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Usage decides an OK lock: 65535 means unlimited, otherwise a used count at or above
            // the limit means expired. Example: limit 3 and 3 used gives expired, 2 used gives
            // active.
            if (possibleExpiry == POSSIBLE_EXPIRY_OK) {
                if (lockObj.getUsage() == DEFAULT_PICKED_USAGE)
                    lockObj.setState(getString(R.string.unlimited));
                else if (lockObj.getUsedCount() >= lockObj.getUsage())
                    lockObj.setState(getString(R.string.expired));
                else
                    lockObj.setState(getString(R.string.active));
            } else if (possibleExpiry == POSSIBLE_EXPIRY_NOT_STARTED) {
                // Not-started locks show their start as "dd MMM HH:mm" after the label; if the
                // start cannot be parsed only the label is shown.
                try {
                    Date startDate = dateFormat.parse(lockObj.getStartDate());

                    SimpleDateFormat dateFormat2 = new SimpleDateFormat(DATE_FORMAT_5,
                            Locale.getDefault());
                    String startDateString = dateFormat2.format(startDate);

                    lockObj.setState(getString(R.string.time_start_at) + ": " + startDateString);
                } catch (Throwable e) {
                    lockObj.setState(getString(R.string.time_not_started));
                }
            } else if (possibleExpiry == POSSIBLE_EXPIRY_NO_NETWORK)
                lockObj.setState(getString(R.string.no_network));
            else
                lockObj.setState(getString(R.string.time_expired));

            // Writes the updated lock back into _lockList.
            LangUtil.setIfFindOrAdd(_lockList, lockObj);
        }
    }

    /**
     * Online, the server time is set before share states are computed; on a server error only a
     * toast is shown and the state pipeline does not run. Offline, the same pipeline runs on the
     * current state.
     */
    private void getServerTime() {
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager.isConnected()) {
            ApiInterface apiInterface = ApiClient.createService(ApiInterface.class);

            Call<ServerTimeResponse> api = apiInterface.getServerTime();
            CallBack callback = (response, taskId, status, message) -> {
                if (response != null && status == 200) {
                    ServerTimeResponse baseResponse = (ServerTimeResponse) response.body();
                    if(baseResponse != null && baseResponse.status == 1){
                        setServerTimeCalendar(baseResponse.data);
                        setSharedDevicesState();
                        filterIsDisplayingLocks();
                        resetProximityFlagValue();
                        saveLocks();
                        refreshLockListing();
                        checkForSharedDevice();
                        startScan("On api success");
                    }
                } else
                    Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                _progressBar.setVisibility(View.GONE);
            };

            communicationManager.callWebService(callback, Constants.TaskID.ADD_DEVCIE, api);
        } else {
            setSharedDevicesState();
            filterIsDisplayingLocks();
            resetProximityFlagValue();
            saveLocks();
            refreshLockListing();
            checkForSharedDevice();
            startScan("On api success");
        }
    }

    /**
     * A pure reachability check: the time response is not used, and any failure marks every stored
     * lock disconnected.
     */
    private void getServerStatus() {
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        ApiInterface apiInterface = ApiClient.createService(ApiInterface.class);

        Call<ServerTimeResponse> api = apiInterface.getServerTime();
        CallBack callback = (response, taskId, status, message) -> {
            if (response == null || status != 200) {
                resetLockConnection();
                Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        };
        communicationManager.callWebService(callback, Constants.TaskID.ADD_DEVCIE, api);
    }

    /**
     * A pending share code stored in DBSource opens one dialog; confirming it fetches the shared
     * lock.
     */
    private void checkForSharedDevice() {
        String shareCode = DBSource.getInstance(this).getSharedDeviceKey();
        if (!Utility.isEmpty(shareCode) && !sharedPopupVisible) {
            sharedPopupVisible = true;
            Utility.openPAlertDialog(this, getString(R.string.shared_device_found),
                    getString(R.string.ok), new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            sharedPopupVisible = false;
                            getSharedDevice(shareCode);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }
    }

    private void getSharedDevice(String shareCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareCode", shareCode);
        _progressBar.setVisibility(View.VISIBLE);
        new ShareAppAccessPresenter(this, new ServiceRedirection() {
            @Override
            public void onSuccessRedirection(Response response, int requestCode) {
                SharedDeviceResponse sharedDeviceResponse = (SharedDeviceResponse) response.body();
                if (sharedDeviceResponse != null) {
                    if (sharedDeviceResponse.status == 1
                            && sharedDeviceResponse.data.deviceInfo.getUser_id() != Utility
                                    .getUserId(MainActivity.this))
                        addDevice(sharedDeviceResponse.data);
                    else if (sharedDeviceResponse.status == 1
                            && sharedDeviceResponse.data.deviceInfo.getUser_id() == Utility
                                    .getUserId(MainActivity.this)) {
                        DBSource.getInstance(MainActivity.this).deleteSharedDeviceKey();
                        Toast.makeText(MainActivity.this,
                                getString(R.string.shared_device_admin), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        DBSource.getInstance(MainActivity.this).deleteSharedDeviceKey();
                        Toast.makeText(MainActivity.this, "Something went wrong",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                _progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailureRedirection(int requestCode, String error) {
                _progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, getString(R.string.server_err), Toast.LENGTH_SHORT)
                        .show();
            }
        }).getSharedDevice(params);
    }

    /**
     * Turns shared-code info into a user lock: dates are converted from DATE_FORMAT_3 to
     * DATE_FORMAT_2, proximity is off, the guest pass code is 18 zero bytes and the id is -1 until
     * the server assigns one. On success the pending code is removed and the list is fetched
     * again. A date parse failure is printed and nothing is sent, so the pending code stays.
     */
    private void addDevice(SharedCodeInfo sharedCodeInfo) {
        LockInfoModelRecent lockObject = sharedCodeInfo.deviceInfo;
        if (lockObject == null) {
            Utility.openPAlertDialog(this, getString(R.string.device_detail_not_available),
                    getString(R.string.ok), new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            DBSource.getInstance(MainActivity.this).deleteSharedDeviceKey();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
            return;
        }
        // Locks already in the list are not added again; the dialog removes the pending code.
        if (!isDeviceAlreadyExist(lockObject.getDevice())) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT_3,
                        Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat(DATE_FORMAT_2,
                        Locale.getDefault());

                Date startDate = inputFormat.parse(sharedCodeInfo.start_date);
                Date endDate = inputFormat.parse(sharedCodeInfo.end_date);

                lockObject.setStartDate(outputFormat.format(startDate));
                lockObject.setExpiryDate(outputFormat.format(endDate));
                lockObject.setUsage(sharedCodeInfo.usage);
                lockObject.setUsedCount(sharedCodeInfo.usedCount);
                lockObject.setExpiryEnable(sharedCodeInfo.isExpirable);
                lockObject.setProximityAlwaysOn(false);
                lockObject.setProximityOn(false);
                lockObject.setDeviceName(getString(R.string.shared_device));
                lockObject.setState(getString(R.string.active));
                lockObject.setSecretCode("");
                lockObject.setUserType(getString(R.string.user));
                lockObject.setCodeName(sharedCodeInfo.userName);
                lockObject.setGuestPassCode(new byte[18]);
                lockObject.setDisplaying(true);
                lockObject.setId(-1);
                lockObject.setShareCode(sharedCodeInfo.shareCode);
                lockObject.setUser_id(Utility.getUserId(this));
                lockObject.setAction(getString(R.string.add));
                if(AppDecisionConfig.log)
                    Log.e("Json", "" + Utility.getGson().toJson(lockObject));

                new ShareAppAccessPresenter(this, new ServiceRedirection() {
                    @Override
                    public void onSuccessRedirection(Response response, int requestCode) {
                        DBSource.getInstance(MainActivity.this).deleteSharedDeviceKey();
                        fetchDeviceList(true);
                    }

                    @Override
                    public void onFailureRedirection(int requestCode, String error) {
                        _progressBar.setVisibility(View.GONE);
                    }
                }).addUpdateLockDevice(lockObject);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else
            Utility.openPAlertDialog(this, getString(R.string.device_already_exist_in_list),
                    getString(R.string.ok), new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            DBSource.getInstance(MainActivity.this).deleteSharedDeviceKey();
                            _progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure() {
                            _progressBar.setVisibility(View.GONE);
                        }
                    });
    }

    /**
     * Counts one open for limited user locks and sends it. Example: limit 5 with 4 used becomes 5,
     * which marks the lock expired and queues it for disconnect on its next closed report.
     */
    private void updateUsageCountToServer(LockInfoModelRecent lockObj) {
        if (lockObj.getUserType().equalsIgnoreCase(getString(R.string.user))
                && lockObj.getUsage() != DEFAULT_PICKED_USAGE) {
            int usage = lockObj.getUsage();
            int count = lockObj.getUsedCount() + 1;
            if (count >= usage) {
                lockObj.setState(getString(R.string.expired));
                disconnectDevice = lockObj;
            }
            lockObj.setUsedCount(count);
            lockObj.setDevice_id(lockObj.getId());
            lockObj.setShareCode(lockObj.getShareCode());
            updateLockToServer(lockObj);
        }
    }

    /**
     * Sends the lock as an update keyed by its id; on success the lock is written into the
     * displayed list and the list is refreshed.
     */
    private void updateLockToServer(LockInfoModelRecent connectedLockInfo) {
        connectedLockInfo.setAction("update");
        connectedLockInfo.setDevice_id(connectedLockInfo.getId());
        if(AppDecisionConfig.log)
            Log.e("Device update", Utility.getGson().toJson(connectedLockInfo));
        new ShareAppAccessPresenter(this, new ServiceRedirection() {
            @Override
            public void onSuccessRedirection(Response response, int requestCode) {
                LangUtil.setIfFindOrAdd(displayedLockList, connectedLockInfo);
                refreshLockListing();
            }

            @Override
            public void onFailureRedirection(int requestCode, String error) {
                _progressBar.setVisibility(View.GONE);
            }
        }).addUpdateLockDevice(connectedLockInfo);
    }

    /**
     * Address comparison here is case-sensitive.
     */
    private boolean isDeviceAlreadyExist(String deviceMac) {
        if (_lockList != null && _lockList.size() > 0) {
            for (int i = 0; i < _lockList.size(); i++) {
                if (_lockList.get(i).getDevice().equals(deviceMac))
                    return true;
            }
        }
        return false;
    }

    /**
     * With an empty _lockList the displayed list is left as it was.
     */
    private void filterIsDisplayingLocks() {
        if (_lockList != null && _lockList.size() > 0) {
            displayedLockList.clear();
            for (int i = 0; i < _lockList.size(); i++) {
                if (_lockList.get(i).isDisplaying())
                    displayedLockList.add(_lockList.get(i));
            }
        }
    }

    /**
     * Each run of the server-time pipeline allows every single-use proximity lock one more
     * automatic open.
     */
    private void resetProximityFlagValue() {
        if (displayedLockList != null && displayedLockList.size() > 0) {
            for (int i = 0; i < displayedLockList.size(); i++) {
                displayedLockList.get(i).setSingleUseUsed(false);
            }
        }
    }

    /**
     * A single-use proximity lock is marked used after an open and the change is sent to the
     * server.
     */
    private void checkForProximityAlwaysOnStatus(LockInfoModelRecent lockObj) {
        if (lockObj.isProximityOn() && !lockObj.isProximityAlwaysOn()) {
            lockObj.setSingleUseUsed(true);
            lockObj.setDevice_id(lockObj.getId());
            updateLockToServer(lockObj);
        }
    }

    private void fetchUserCurrentLocation() {
        if (hasLocationPermission()) {
            requestUserLocation();
        }
    }

    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // When both GPS and network location are switched off, the settings check runs again
            // to ask the user to turn one back on.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnable = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGpsEnable && !isNetworkEnable) {
                    requestUserLocation();
                }
            }
        }
    };

    /**
     * Checks the device settings against the high-accuracy request. Success starts updates, a
     * resolvable failure shows the system dialog (REQUEST_CHECK_SETTINGS), and an unavailable
     * change opens the location settings screen. Other status codes do nothing.
     */
    private void requestUserLocation() {
        try {
            Task<LocationSettingsResponse> task = locationSettingClient
                    .checkLocationSettings(locationSettings);

            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    requestUserLocationUpdate();
                }
            });

            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    try {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            ResolvableApiException resolvable = ((ResolvableApiException) e);
                            resolvable.startResolutionForResult(MainActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    LOCATION_SOURCE_SETTINGS);
                            break;
                        }
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUserLocationUpdate() {
        if (googleApiClient != null) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleApiClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    private void showMessage(String msg) {
        // The OK button stops scanning before opening this app's details screen so the user can
        // grant location.
        new AlertDialog.Builder(this).setTitle("Permission required").setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopScan("Asking permissions");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:com.elock.ble040"));
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Before Android M it always returns true. From M on it needs both location permissions, and
     * when one is missing it asks for both with code 1337 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean hasLocationPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canAccessCoarseLocation() || !canAccessFineLocation()) {
                result = false;
                requestPermissions(INITIAL_PERMS, 1337);
            }
        }
        return result;
    }

    private void openLockListingPage() {
        LockListFragment fragment = new LockListFragment();
        openFragment(fragment);
    }

    private void saveLockHistory(String lockMacAddress, LockHistory lockHistory) {
        try {
            // Local history save failures are only printed.
            DBSource.getInstance(this).saveLockHistory(lockMacAddress, lockHistory);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void saveLocks() {
        DBSource.getInstance(this).saveLocks(_lockList);
    }

    public void refreshLockListing() {
        if (currentFragment instanceof LockListFragment) {
            LockListFragment lockListFragment = (LockListFragment) currentFragment;
            lockListFragment.refreshLockListing(displayedLockList);
        }
    }

    /**
     * Searches only displayedLockList, ignoring case, so callbacks for hidden or unknown locks
     * find null and are dropped by their callers.
     */
    public LockInfoModelRecent getLockInfoObject(String device) {
        if (displayedLockList != null && displayedLockList.size() > 0) {
            for (int i = 0; i < displayedLockList.size(); i++) {
                if (displayedLockList.get(i).getDevice().equalsIgnoreCase(device))
                    return displayedLockList.get(i);
            }
        }
        return null;
    }

    /**
     * The same object is written back into the displayed list; _lockList is updated and saved only
     * while the lock list page is showing.
     */
    private void updateLockStatus(String macId, BluetoothGatt connectedPeripheral,
            int lockConnectionState, int lockState) {
        LockInfoModelRecent lockObj = getLockInfoObject(macId);
        if (lockObj != null) {
            lockObj.setConnected_peripheral(connectedPeripheral);
            lockObj.setLockConnectionState(lockConnectionState);
            lockObj.setLockState(lockState);

            LangUtil.setIfFindOrAdd(displayedLockList, lockObj);

            if (currentFragment instanceof LockListFragment) {

                LockListFragment fragment = (LockListFragment) currentFragment;
                fragment.refreshListItem(lockObj);

                if (_lockList != null && _lockList.size() > 0) {
                    LangUtil.setIfFindOrAdd(_lockList, lockObj);
                    saveLocks();
                }
            }
        }
    }

    /**
     * Recomputes the share state, then opens a connected lock whose proximity mode allows it,
     * using the same rule as the open flag in readChangeCharacteristicData.
     */
    private void checkLockProximity(LockInfoModelRecent lockObject) {
        if (lockObject != null) {
            checkAndUpdateLockState(lockObject);
            if (lockObject.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                if (lockObject.isProximityOn()
                        && (lockObject.isProximityAlwaysOn() || !lockObject.isSingleUseUsed())) {
                    if(AppDecisionConfig.log)
                        Log.e(TAG, "Opening proximity lock");
                    openLock(lockObject);
                }
            }
        }
    }

    public void notifyLockListAdapter(LockInfoModelRecent lockObj) {
        // The list write happens on the calling thread; only the row refresh is moved to the UI
        // thread.
        LangUtil.setIfFindOrAdd(displayedLockList, lockObj);
        runOnUiThread(() -> {
            if (currentFragment instanceof LockListFragment) {
                LockListFragment fragment = (LockListFragment) currentFragment;
                fragment.refreshListItem(lockObj);
            }
        });
    }

    /**
     * Online, the sleep timer stops and the list is requested from the server with this activity
     * as the receiver of the result. Offline, stored locks are loaded, marked disconnected, given
     * fresh share states and shown, and scanning restarts.
     */
    public void fetchDeviceList(boolean showProgress) {
        if (CommunicationManager.getInstance().isConnected()) {
            if (showProgress)
                _progressBar.setVisibility(View.VISIBLE);

            stopLockConnectTimer_new();
            new GetDevicesListPresenter(this, this).hitApi();
        } else {
            _progressBar.setVisibility(View.GONE);
            _lockList = DBSource.getInstance(this).getLocks();
            resetLockConnection();
            setSharedDevicesState();
            filterIsDisplayingLocks();
            refreshLockListing();
            startScan("if network error");
        }
    }

    /**
     * Offline, the request is dropped; online, the result arrives in onResult with UPDATE_HISTORY.
     */
    public void updateHistoryToServer(UploadHistoryRequest request) {
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager.isConnected()) {
            ApiInterface apiInterface = ApiClient.createService(ApiInterface.class);
            if(AppDecisionConfig.log)
                Log.e(TAG, "Uploading history: " + Utility.getGson().toJson(request));

            communicationManager.callWebService(this, Constants.TaskID.UPDATE_HISTORY,
                    apiInterface.updateHistory(request));
        }
    }

    public void stopScan(String reason) {
        if (_bleHelper != null) {
            SplashActivity.writeLog(TAG, "Stop Scan " + reason);
            _bleHelper.stopBLEScan();
        }
    }

    public void startScan(String reason) {
        if (_bleHelper != null) {
            SplashActivity.writeLog(TAG, "Start Scan " + reason);
            _bleHelper.startBleScan();
        }
    }

    public void openAddDevicePage() {
        AddDeviceFragment addDeviceFragment = new AddDeviceFragment();
        openFragment(addDeviceFragment);
    }

    public void openSideMenu() {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Returns null for an index past the end or an empty list.
     */
    public LockInfoModelRecent getSelectedLock(int lockIndex) {
        if (displayedLockList != null && displayedLockList.size() > 0)
            if (displayedLockList.size() > lockIndex)
                return displayedLockList.get(lockIndex);
        return null;
    }

    public void sendFactoryReset(int index) {
        _bleHelper.factoryResetDevice(displayedLockList.get(index));
    }

    public void sendConfigureAdminSecret(String secret, int flag, LockInfoModelRecent lockObj) {
        _bleHelper.sendConfigureAdminSecret(secret, flag, lockObj);
    }

    public void alertLogOut() {
        Utility.openPNAlertDialog(this, getString(R.string.log_out_confirm),
                getString(R.string.logout), getString(R.string.cancel), new DialogCallback() {
                    @Override
                    public void onSuccess() {
                        logout();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Clears the login flag and preferences, the database and the current user, stops scanning,
     * and starts login with a cleared task.
     */
    public void logout() {
        SharedPreferenceUtils.saveBooleanValue(this, "isLoggedIn", false);
        SharedPreferenceUtils.clearPreference(this);
        DBSource.getInstance(this).clearDatabase();
        Utility.setUser(null);

        stopScan("On logout");

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void openUpdateFirmwarePage(int lockIndex) {
        FwUpdateFragment fwUpdateFragment = new FwUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lockIndex", lockIndex);
        fwUpdateFragment.setArguments(bundle);
        openFragment(fwUpdateFragment);
    }

    public void sendGetState(LockInfoModelRecent lockObj) {
        _bleHelper.sendGetState(lockObj);
    }

    /**
     * Sends nothing while the shared timer is in use, which leaves per-lock sleep to
     * sendSleepLockNew.
     */
    public void sendSleepLockOld(LockInfoModelRecent lockObj) {
        if(AppDecisionConfig.UseNewTimerForSendLockSleep) {
            if (AppDecisionConfig.log)
                Log.i("sendSleepLockOld", "sendSleepLock_OLD_notCall");
            return;
        }

        if (AppDecisionConfig.log)
            Log.i("sendSleepLockOld", "sendSleepLock_OLD_Call");
        _bleHelper.sendSleepTime(lockObj);
    }

    public void sendSleepLockNew(LockInfoModelRecent lock) {
        if (AppDecisionConfig.log)
            Log.i("sendSleepLockOld", "sendSleepLock_NEW_Call_" + lock.getDevice());
        _bleHelper.sendSleepTime(lock);
    }

    public boolean writeCharacteristicNoResponse(BluetoothGattCharacteristic characteristic,
            LockInfoModelRecent lockObject) {
        // Uses the GATT handle stored on the lock, which is set only after a connect.
        boolean queued = _bleHelper.writeCharacteristicNoResponse(characteristic,
                lockObject.getConnected_peripheral());
        return queued;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
            LockInfoModelRecent lockObject, boolean enabled) {
        _bleHelper.setCharacteristicNotification(characteristic,
                lockObject.getConnected_peripheral(), enabled);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
            LockInfoModelRecent lockObject) {
        _bleHelper.writeCharacteristic(characteristic, lockObject.getConnected_peripheral());
    }

    /**
     * The last access code with a matching index wins; with no match the name is empty.
     */
    private String getUserName(int index, LockInfoModelRecent lockObject) {
        String userName = "";
        for (int i = 0; i < lockObject.getAccessCode().size(); i++) {
            if (lockObject.getAccessCode().get(i).getIndex() == index) {
                userName = lockObject.getAccessCode().get(i).getShared_name();
            }
        }
        return userName;
    }

    /**
     * Index 0 maps to id "fob1"; with no stored fob of that id the default name "FOB1" is
     * returned.
     */
    private String getKeyFobUserName(int index, LockInfoModelRecent lockObject) {
        String key = "fob" + (index + 1);
        String fobName = key.toUpperCase();
        for (int i = 0; i < lockObject.getKeyFob().size(); i++) {
            if (lockObject.getKeyFob().get(i).fobId.equals(key)) {
                fobName = lockObject.getKeyFob().get(i).name;
            }
        }
        return fobName;
    }

    public List<LockInfoModelRecent> getLockList() {
        return _lockList;
    }

    /**
     * The index here points into _lockList, not the displayed list; the flip is saved and the
     * displayed list rebuilt.
     */
    public void setLockDisplayVisibility(int lockIndex) {
        _lockList.get(lockIndex).setDisplaying(!_lockList.get(lockIndex).isDisplaying());
        saveLocks();
        filterIsDisplayingLocks();
    }

    public void openPermanentSharedCodePage(int lockIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("lockIndex", lockIndex);
        PermanentSharedCodeListFragment fragment = new PermanentSharedCodeListFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    public void shareComboCode(String comboCode) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        final PackageManager pm = getPackageManager();
        // With no app able to take plain text there is nothing to share.
        final List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
        if (matches.isEmpty())
            return;
        final List<Intent> targetedShareIntents = new ArrayList<>();

        for (final ResolveInfo info : matches) {
            final Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            final ActivityInfo activityInfo = info.activityInfo;
            // Package and activity names are matched by substring, the default SMS app (if any) by
            // name. The first match becomes the chooser's main target, and the rest are offered as
            // initial intents.
            if (activityInfo.packageName.contains("gm")
                    || activityInfo.packageName.contains("com.google.android.talk")
                    || activityInfo.packageName.contains("com.whatsapp")
                    || activityInfo.packageName.contains("com.tencent.mm")
                    || activityInfo.packageName.contains("com.facebook.orca")
                    || activityInfo.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))
                    || activityInfo.name.contains("mail")
                    || activityInfo.name.contains("CopyToClipboardActivity")) {
                targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, comboCode);
                targetedShare.setPackage(activityInfo.packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        // With no app among those, the chooser offers every app that takes the text.
        if (targetedShareIntents.isEmpty())
            targetedShareIntents.add(share.putExtra(Intent.EXTRA_TEXT, comboCode));
        // The first matching app becomes the chooser target and the rest are offered as initial
        // intents.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                getString(R.string.select_share_app));
        if (chooserIntent == null)
            return;
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[] {}));
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void sendInvalidImageB(LockInfoModelRecent object) {
        _bleHelper.sendInvalidImageB(object);
    }

    public void openLock(LockInfoModelRecent lockObj) {
        try{
            // Recorded so that onPause and network loss can close this lock again.
            openingLockIndex = displayedLockList.indexOf(lockObj);
        }catch (Throwable t ){
            t.printStackTrace();
        }
        // Command 33 marks the open request on the lock.
        setCommandInLock(lockObj.getDevice(), 33);
        _bleHelper.openLock(lockObj);
    }

    public void removeAccessCode(int position, LockInfoModelRecent lockObject) {
        _bleHelper.removeAccessCode(position, lockObject);
    }

    public void disconnectLock(LockInfoModelRecent lockObject) {
        // The stored GATT handle is cleared 200 ms after the disconnect request.
        _bleHelper.disconnect(lockObject.getConnected_peripheral());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lockObject.setConnected_peripheral(null);
        }, 200);
    }

    public void openSharedAccessCodePage(int lockIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("lockIndex", lockIndex);
        SharedAccessCodeListFragment fragment = new SharedAccessCodeListFragment();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Losing the network closes a lock this activity opened; any other connectivity change
            // fetches the list again with a progress bar.
            if (!isNetworkAvailable())
                closeLockIfOpened();
            else
                refetchLockListing(true);
        }
    };

    /**
     * Scanning stops while the list is fetched; the later pipeline starts it again.
     */
    public void refetchLockListing(boolean showProgress) {
        if (isNetworkAvailable()) {
            stopScan("Refreshing lock list");
            fetchDeviceList(showProgress);
        }
    }

    public void restartActivity() {
        // Restarts with the same intent and no animation in either direction.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public void connectBLE(String macAddress) {
        _bleHelper.connectBLE(macAddress);
    }

    public void sendSyncTime(LockInfoModelRecent lock) {
        // Command 20 makes the next state frame start a history read.
        setCommandInLock(lock.getDevice(), 20);
        _bleHelper.sendSyncTime(lock);
    }

    public void requestConnectionPriority(int type, LockInfoModelRecent selectedLock) {
        // Needs a lock that has a connected GATT handle.
        selectedLock.getConnected_peripheral().requestConnectionPriority(type);
    }

    public void writeSecretData(BluetoothGattCharacteristic charSecretData, LockInfoModelRecent lockObject) {
        _bleHelper.writeSecretData(charSecretData, lockObject);
    }

    public void enableCharacteristicNotification(BluetoothGatt connectedPeripheral) {
        _bleHelper.setCharacteristicNotification(connectedPeripheral);
    }

    public void openKeyFobPage(int lockIndex) {
        KeyFobSettingPage keyFobSettingPage = new KeyFobSettingPage();
        Bundle bundle = new Bundle();
        bundle.putInt("lockIndex", lockIndex);
        keyFobSettingPage.setArguments(bundle);
        openFragment(keyFobSettingPage);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic,
            BluetoothGatt connectedPeripheral) {
        _bleHelper.readCharacteristic(characteristic, connectedPeripheral);
    }

    public void readFirmwareVersion(BluetoothGatt connectedPeripheral) {
        _bleHelper.readFirmwareVersion(connectedPeripheral);
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setCommandInLock(int lockIndex, int value) {
        if (displayedLockList != null && displayedLockList.size() > 0) {
            if (displayedLockList.size() > lockIndex)
                displayedLockList.get(lockIndex).command = value;
        }
    }

    public void setCommandInLock(String mac, int command) {
        try {
            LockInfoModelRecent lockObj = getLockInfoObject(mac);
            if (lockObj != null)
                lockObj.command = command;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty frames and frames starting with 0xFF are ignored. Command 1 frames carry the key-fob
     * bitmap in bytes 4 and 5. Every accepted frame from a known lock then triggers the
     * low-battery check.
     */
    private void updateKeyfobData(byte[] data, String macAddressString) {
        try {
            if (data == null || data.length <= 0 || data[0] == (byte) 0xFF)
                return;
            int commandFromData = data[0];
            LockInfoModelRecent lockObject = getLockInfoObject(macAddressString);
            if (lockObject == null)
                return;
            ArrayList<KeyFob> newKeyFobItems = null;
            ArrayList<KeyFob> updatedKeyFobList = null;

            if (commandFromData == 1) {
                byte userDataByte = data[4];
                byte keyFobByte = data[5];
                // Builds a bit string from two bytes, eight digits each, high bit first. Example:
                // 0xA0 and 0x40 give "10100000" + "01000000", which getNewKeyFobItems turns into
                // fob1, fob3 and fob10.
                String userDataBitIs = Integer.toBinaryString(userDataByte & 0xFF | 0x100).substring(1);
                String keyFobBitIs = Integer.toBinaryString(keyFobByte & 0xFF | 0x100).substring(1);
                String keyfob = userDataBitIs + keyFobBitIs;
                newKeyFobItems = getNewKeyFobItems(keyfob);
                updatedKeyFobList = getUpdatedKeyFobItems(newKeyFobItems, lockObject.getKeyFob());
                lockObject.setKeyFob(updatedKeyFobList);
            }

            checkBatteryStatus(lockObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Result follows the bitmap order: fobs still present keep their stored entry and name, new
     * fobs get default entries, and fobs no longer set are dropped.
     */
    private ArrayList<KeyFob> getUpdatedKeyFobItems(ArrayList<KeyFob> newKeyFobItems,
            ArrayList<KeyFob> allKeyFobItems) {
        ArrayList<KeyFob> fobList = new ArrayList<KeyFob>();
        for (int i = 0; i < newKeyFobItems.size(); i++) {
            boolean exist = false;
            for (int j = 0; j < allKeyFobItems.size(); j++) {
                if (allKeyFobItems.get(j).fobId.equals(newKeyFobItems.get(i).fobId)) {
                    fobList.add(allKeyFobItems.get(j));
                    exist = true;
                }
            }
            if (!exist)
                fobList.add(newKeyFobItems.get(i));
        }
        return fobList;
    }

    /**
     * Example: "1010000001000000" keeps the first ten characters "1010000001", giving fob1, fob3
     * and fob10 with names FOB1, FOB3 and FOB10.
     */
    private ArrayList<KeyFob> getNewKeyFobItems(String keyfob) {
        ArrayList<KeyFob> keyFobs = new ArrayList<>();
        // Only the first 10 characters count, so at most fob1..fob10.
        int length = keyfob.length() > 10 ? 10 : keyfob.length();
        for (int i = 0; i < length; i++) {
            if (keyfob.charAt(i) == '1') {
                KeyFob keyFob = new KeyFob();
                keyFob.fobId = "fob" + (i + 1);
                keyFob.name = "FOB" + (i + 1);
                keyFobs.add(keyFob);
            }
        }
        return keyFobs;
    }

    /**
     * Level 4 is the lowest from getBatteryStatus; the alert shows once per connected low lock
     * until its dialog's failure callback resets the flag and the stored level.
     */
    private void checkBatteryStatus(LockInfoModelRecent lockObj) {
        int battery_status = lockObj.getBattery_status();
        if (!batteryAlertShown && lockObj.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED
                && battery_status == 4) {
            batteryAlertShown = true;
            runOnUiThread(() -> {
                Utility.openPAlertDialog(MainActivity.this,
                        lockObj.getDeviceName() + getString(R.string.low_battery_level_message),
                        getString(R.string.ok), new DialogCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                batteryAlertShown = false;
                                lockObj.setBattery_status(0);
                            }
                        });
            });
        }
    }

    public void deleteKeyfob(int position, LockInfoModelRecent lockObject) {
        _bleHelper.deleteKeyfob(position, lockObject);
    }

    /**
     * True when no lock is known at all, hidden ones included.
     */
    public boolean hasNoPadlockDevice() {
        if (_lockList == null || _lockList.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Lock ids with pending deletions are joined with commas, for example 7 and 12 give "7,12",
     * and sent for deletion; the list is fetched only after that succeeds, or at once when nothing
     * is pending.
     */
    private void deleteLockIfExist() {
        ArrayList<LockHistoryStatus> items = DBSource.getInstance(this).getLockHistoryStatus();
        if (items.size() > 0) {
            List<String> lockIds = new ArrayList<>();
            for (LockHistoryStatus status : items) {
                lockIds.add(String.valueOf(status.getLockId()));
            }
            StringBuilder requestString = new StringBuilder();
            for (int i = 0; i < lockIds.size(); i++) {
                requestString.append(lockIds.get(i));
                if (i != (lockIds.size() - 1)) {
                    requestString.append(",");
                }
            }
            hitDeleteApi(requestString.toString());
        } else
            fetchDeviceList(true);
    }

    /**
     * Offline, only a toast is shown and no list fetch is started here. On success the list is
     * fetched again and the pending-deletion records are cleared; any other result shows a server
     * error.
     */
    private void hitDeleteApi(String deviceIdsString) {
        ApiInterface apiInterface = ApiClient.createService(ApiInterface.class);
        if (!CommunicationManager.getInstance().isConnected()) {
            Toast.makeText(this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceIdRequest request = new DeviceIdRequest();
        request.setDevice_ids(deviceIdsString);
        Call<BaseResponse> deleteDeviceCall = apiInterface.deletePendingLocks(request);
        deleteDeviceCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call,
                    @NonNull Response<BaseResponse> response) {
                BaseResponse baseResponse = response.body();
                if (baseResponse != null && baseResponse.getStatus() == 1) {
                    fetchDeviceList(true);
                    DBSource.getInstance(MainActivity.this).clearLockStatus();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.server_error),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                Toast.makeText(MainActivity.this, getString(R.string.server_error),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared sleep task, created lazily by initTimerForSendSleepLock and cleared with its handler
     * by stopLockConnectTimer_new.
     */
    public volatile Runnable sendSleepLockTask;

    private void startLockConnectTimer_new() {
        initTimerForSendSleepLock();
    }

    public void stopLockConnectTimer_new() {
        if (sendSleepLockHandler != null && sendSleepLockTask != null)
            sendSleepLockHandler.removeCallbacks(sendSleepLockTask);
        sendSleepLockHandler = null;
        sendSleepLockTask = null;
    }

    public volatile Handler sendSleepLockHandler = null;

    /**
     * Creates the main-looper handler and task if needed, then pushes the single pending run to 15
     * s from now, so each call restarts the countdown.
     */
    public void initTimerForSendSleepLock() {
        if (this.sendSleepLockHandler == null) {
            this.sendSleepLockHandler = new Handler(Looper.getMainLooper());
        }
        if (this.sendSleepLockTask == null) {
            this.sendSleepLockTask = () -> {
                sendSleepLockNewToAllConnected();
            };
        }
        this.sendSleepLockHandler.removeCallbacks(this.sendSleepLockTask);
        this.sendSleepLockHandler.postDelayed(this.sendSleepLockTask, 15_000);

    }

    /**
     * Called from dispatchTouchEvent; user activity keeps locks awake by delaying the sleep sweep.
     */
    void onUserAcitivyEvent() {
        if(AppDecisionConfig.log)
            Log.i("dispatchTouchEvent","onUserAcitivyEvent");
        initTimerForSendSleepLock();
    }

    /**
     * Takes a snapshot of _lockList and walks it one lock every 300 ms, sending sleep only to
     * connected locks with a nonempty master MAC key. Example: three locks are handled at 0, 300
     * and 600 ms, and the poll at 900 ms finds nothing and ends the chain.
     */
    public void sendSleepLockNewToAllConnected() {

        final ArrayDeque<LockInfoModelRecent> listForSendSleep = new ArrayDeque<LockInfoModelRecent>();
        listForSendSleep.addAll(_lockList);

        // The one-element array lets the runnable post itself again.
        final Runnable[] sendNextArr = {null};

        sendNextArr[0] = new Runnable() {

            @Override
            public void run() {

                LockInfoModelRecent lock = listForSendSleep.pollFirst();

                if(lock != null) {
                    if (lock.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED
                            && lock.getMasterMacKey() != null && !lock.getMasterMacKey().isEmpty())
                        sendSleepLockNew(lock);

                    new Handler(getMainLooper()).postDelayed(sendNextArr[0], 300);
                }
            }
        };

        sendNextArr[0].run();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Timer restarts are limited to one per frequeneLimit (1 s); the event is always passed
        // on.
        if(lastNotifyAboutEvent + MainActivity.frequeneLimit < System.currentTimeMillis()){
            this.lastNotifyAboutEvent = System.currentTimeMillis();
            this.onUserAcitivyEvent();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Time of the last touch that restarted the sleep timer, in milliseconds.
     */
    long lastNotifyAboutEvent = 0;

    /*
     * return value 0..4;
     * 4 - very low
     * 0 - very high
     * */
    private int getBatteryStatus(byte input) {
        // Thresholds on the signed raw byte: above 79 gives 0, 76–79 gives 1, 72–75 gives 2, 68–71
        // gives 3, and anything lower, including bytes above 127 that read as negative, gives 4.
        // Example: 78 gives 1 and 67 gives 4.
        int result = 4;
        if (input > 79) result = 0;
        else if (input > 75) result = 1;
        else if (input > 71) result = 2;
        else if (input > 67) result = 3;
        else result = 4;
        return result;
    }
}
