/*
 * Settings screen for one stored lock, found by the "lockIndex" argument. It lets the user rename
 * the lock, change its master code, set proximity mode, check firmware and delete the lock. Saving
 * sends the stored lock's fields plus the edited values to LockSetupPresenter, whose results come
 * back through onSuccessRedirection or onFailureRedirection. A master code change or an admin
 * delete first goes through the Bluetooth lock: onDataAvailable switches on the lock object's
 * command value (48 or 16) to continue with the server call. The flags isToDeleteLock,
 * deleteingLock and savingChanges carry a pending action across those asynchronous callbacks and
 * onDeviceConnect.
 */
package smartdata.com.elock.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.BaseActivity;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.DeviceIdRequest;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.ServerTimeResponse;
import smartdata.com.elock.db.DBSource;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.LockSetupPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

/**
 * Settings screen for a single lock: name, master code, proximity, firmware and deletion.
 */

public class LockSettingFragment extends AppFragment implements ServiceRedirection {

    /**
     * Set in onAttach and used by every method; it is cast to MainActivity and BaseActivity, so
     * the fragment only works inside MainActivity.
     */
    private Context context;
    /**
     * Stays -1 until bindData reads the "lockIndex" argument; every getLock call depends on it.
     */
    private int lockIndex = -1;
    private RelativeLayout progressBar;
    private LinearLayout layoutPaswwordhide, backLl;
    /**
     * Only chooses the eye icon; the actual show/hide switch on the master code field is done by
     * Utility.showHidePassword.
     */
    private boolean passwordVisible = false;
    private EditText lockNameEditText, setMasterCodeEditText;
    private LinearLayout masterCodeLl, proximityWarningLl;
    private RelativeLayout fobRl, proximity_container;
    private View masterCodeDivider, firmware_divider, fobDivider;
    private TextView textViewDeleteDevice, proximityWarningTv;
    private TextView textViewFirmwareUpdate, textViewFirmwareVersionValue;
    private LockSetupPresenter lockSetupPresenter;
    /**
     * Created in bindData and shared by the listeners: the proximity switch and radio group write
     * their flags into it as they change, and updateLockSettings fills in the rest before sending
     * it.
     */
    private LockInfoModelRecent requestObject;
    private RadioButton singleRb, alwaysRb;
    private ImageView batteryImage;
    private TextView textViewDone;
    private SwitchCompat proximitySwitch;
    private RadioGroup proximityRg;
    private AppCompatImageView eyeIv;

    /**
     * Keeps the host context before onCreateView, because initViews and bindData already use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run first because both the listeners and bindData use the view fields.
        // Listeners are attached before bindData, so when setFieldValues changes the switch or
        // radio buttons, their listeners fire and update requestObject and panel visibility.
        View view = inflater.inflate(R.layout.fragment_lock_setting, container, false);
        initViews(view);
        setViewListeners();
        bindData();
        return view;
    }

    /**
     * On status 1, an admin's settings save goes straight to navigateToNextScreen. Any other task
     * ID, or a non-admin user, waits 700 ms before closing and restarting the activity. A null
     * body or another status hides the overlay, records the delete status and still leaves the
     * screen.
     */
    @Override
    public void onSuccessRedirection(Response response, int taskId) {
        BaseResponse baseResponse = (BaseResponse) response.body();
        if (baseResponse != null) {
            if (baseResponse.getStatus() == 1) {
                Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                if(isAdminUser() && taskId != Constants.TaskID.ADD_DEVCIE) {
                    navigateToNextScreen();
                } else {
                    new Handler().postDelayed(() -> {
                        progressBar.setVisibility(View.GONE);
                        finishFragment(context,LockSettingFragment.this);
                        ((MainActivity)context).restartActivity();
                    }, 700);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                saveLockDeleteStatus();
                navigateToNextScreen();
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            saveLockDeleteStatus();
            navigateToNextScreen();
        }

    }

    /**
     * Removes this lock's stored history by the MAC address passed as "device_address". It does
     * nothing when the argument or the database instance is null.
     */
    private void deleteLockLocalHistory() {

        String macAddress = getArguments().getString("device_address");
        DBSource dbSource = DBSource.getInstance(context);
        if(macAddress != null && dbSource != null) {
            dbSource.deleteLockHistory(macAddress);
        }

    }

    /**
     * Unlike the success path, this stays on the screen so the user can retry. It still stores the
     * delete status for the lock.
     */
    @Override
    public void onFailureRedirection(int errorStatusCode, String errorMessage) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        saveLockDeleteStatus();
    }

    /**
     * Stores the string "true" against the lock's MAC address and its id turned into a string.
     */
    private void saveLockDeleteStatus() {
        String macAddress = getArguments().getString("device_address");
        DBSource.getInstance(context).saveLockStatus(macAddress,
                String.valueOf(getLock(context, lockIndex).getId()),"true");
    }

    /**
     * lockIndex must be read before setViewVisibility and setFieldValues, since both look up the
     * lock through it.
     */
    private void bindData() {
        requestObject = new LockInfoModelRecent();
        lockSetupPresenter = new LockSetupPresenter(context, this);
        lockIndex = getArguments().getInt("lockIndex");
        setViewVisibility();
        setFieldValues();
    }

    /**
     * Compares the stored user type with the admin string, ignoring case. Every branch between
     * admin and guest behaviour in this screen goes through it.
     */
    private boolean isAdminUser() {
        return (getLock(context, lockIndex).getUserType()).equalsIgnoreCase(getString(R.string.admin));
    }

    /**
     * Admins see every row; other users lose the master code, key fob and firmware update rows
     * together with their dividers.
     */
    private void setViewVisibility() {
        if (!isAdminUser()) {
            masterCodeLl.setVisibility(View.GONE);
            fobRl.setVisibility(View.GONE);
            textViewFirmwareUpdate.setVisibility(View.GONE);
            masterCodeDivider.setVisibility(View.GONE);
            firmware_divider.setVisibility(View.GONE);
            fobDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The whole fill-in sits in one try, so a failure on one field leaves the fields after it at
     * their layout defaults.
     */
    private void setFieldValues() {
        try {
            textViewDone.setText(getString(R.string.save));
            lockNameEditText.setText(getLock(context, lockIndex).getDeviceName());
            setMasterCodeEditText.setText(getLock(context, lockIndex).getSecretCode());
            proximitySwitch.setChecked(getLock(context, lockIndex).isProximityOn());
            textViewFirmwareVersionValue.setText(String.valueOf(getLock(context, lockIndex).getFirmwareVersion()));
            setTheBatteryLevel(getLock(context, lockIndex).getBattery_status());
            // requestObject.proximityAlwaysOn is seeded here, so a save without touching the
            // radios sends the stored mode back unchanged.
            if (getLock(context, lockIndex).isProximityAlwaysOn()) {
                alwaysRb.setChecked(true);
                singleRb.setChecked(false);
                requestObject.setProximityAlwaysOn(true);
                proximityWarningTv.setText(getString(R.string.proximity_always_warning));

            }
            else {
                alwaysRb.setChecked(false);
                singleRb.setChecked(true);
                requestObject.setProximityAlwaysOn(false);
                proximityWarningTv.setText(getString(R.string.proximity_single_warning));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every view lookup here must match fragment_lock_setting; a wrong cast or missing id fails at
     * creation.
     */
    private void initViews(View view) {
        proximityWarningTv = (TextView) view.findViewById(R.id.proximity_help);
        fobDivider = view.findViewById(R.id.fob_divider);
        fobRl = (RelativeLayout) view.findViewById(R.id.fob_rl);
        lockNameEditText = (EditText) view.findViewById(R.id.edittext_lockname);
        setMasterCodeEditText = (EditText) view.findViewById(R.id.edittext_master_code);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        textViewFirmwareUpdate = (TextView) view.findViewById(R.id.firmware_update_textview);
        textViewFirmwareVersionValue = (TextView) view.findViewById(R.id.text_firmware_version);
        textViewDone = (TextView) view.findViewById(R.id.done);
        batteryImage = (ImageView) view.findViewById(R.id.battery_image);
        proximity_container = (RelativeLayout) view.findViewById(R.id.proximity_container);
        proximitySwitch = (SwitchCompat) view.findViewById(R.id.proximity_on);
        textViewDeleteDevice = (TextView) view.findViewById(R.id.textview_delete_device);
        firmware_divider = view.findViewById(R.id.divider_firmware);

        // The 12-character limit matches the upper bound checked in performOperation, so only the
        // 5-character minimum can fail there.
        setMasterCodeEditText.setFilters(new InputFilter[]{customFilter, new InputFilter.LengthFilter(12)});
        layoutPaswwordhide = (LinearLayout) view.findViewById(R.id.password_visibility_container);
        backLl = (LinearLayout) view.findViewById(R.id.back_ll);
        masterCodeLl = (LinearLayout) view.findViewById(R.id.master_code_ll);
        masterCodeDivider = view.findViewById(R.id.master_divider);
        proximityWarningLl = (LinearLayout) view.findViewById(R.id.help_text_container);
        proximityRg = (RadioGroup) view.findViewById(R.id.radioGroup);
        singleRb = (RadioButton) view.findViewById(R.id.single_rb);
        alwaysRb = (RadioButton) view.findViewById(R.id.always_rb);
        eyeIv = (AppCompatImageView)view.findViewById(R.id.eye_iv);
    }
    /**
     * Checks each inserted character against letters, digits and space. One bad character rejects
     * the whole insertion by returning "": pasting "AB-12" inserts nothing. Returning null keeps
     * the input as typed, so lower case is allowed here and only made upper case when saving.
     */
    private InputFilter customFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            while (start < end) {
                Pattern compiledPattern;
                Matcher matcher;
                compiledPattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*");
                String singleLetter = String.valueOf(source.charAt(start));
                matcher = compiledPattern.matcher(singleLetter);
                if (!matcher.matches()) {
                    return "";
                }
                start++;
            }

            return null;
        }
    };

    private void setViewListeners() {
        // The icon flag and the field's visibility are toggled separately, so they only stay in
        // step if nothing else calls showHidePassword on this field.
        layoutPaswwordhide.setOnClickListener(new View.OnClickListener() {  //Handle the hide/unhide password on clicking corresponding image.
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeIv.setImageResource(R.drawable.ic_password_hide);
                } else {
                    passwordVisible = true;
                    eyeIv.setImageResource(R.drawable.ic_password_visible);
                }
                Utility.showHidePassword(setMasterCodeEditText);

            }
        });
        textViewDone.setOnClickListener(view -> performOperation());
        textViewDeleteDevice.setOnClickListener(view -> deleteDevice());
        textViewFirmwareUpdate.setOnClickListener(view -> checkFirmwareVersion());
        // Turning proximity off hides both the single/always choice and its warning, and clears
        // the flag that updateLockSettings later overwrites from the switch itself.
        proximitySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
           if(isChecked) {
               proximity_container.setVisibility(View.VISIBLE);
                proximityWarningLl.setVisibility(View.VISIBLE);
               requestObject.setProximityOn(true);
           }
           else {
               proximity_container.setVisibility(View.GONE);
               proximityWarningLl.setVisibility(View.GONE);
               requestObject.setProximityOn(false);
           }
        });
        // The mode choice is kept only in requestObject and in the warning text; it is not stored
        // on the lock until a save succeeds.
        proximityRg.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.single_rb: {
                    requestObject.setProximityAlwaysOn(false);
                    proximityWarningTv.setText(getString(R.string.proximity_single_warning));
                    break;
                }
                case R.id.always_rb: {
                    proximityWarningTv.setText(getString(R.string.proximity_always_warning));
                    requestObject.setProximityAlwaysOn(true);
                    break;
                }
            }
        });
        // Sends the sleep command to the lock before closing the screen, then refreshes the lock
        // list so the list shows the current data.
        backLl.setOnClickListener(view -> {
                sleepLock();
                finishFragment(context, this);
                refreshLockListing(context);
        });
        // Opens the key fob page for the same lock index; the row is hidden for non-admin users,
        // so only admins reach it.
        fobRl.setOnClickListener(view -> ((MainActivity) context).openKeyFobPage(lockIndex));
    }

    /**
     * Removes everything except digits and dots, then compares major and minor parts as integers
     * against the literal 1.11. For example, "v1.9" becomes 1 and 9; 9 is less than 11, so the
     * update page opens, while "1.12" shows the up-to-date toast. A version without a dot, such as
     * "2", throws when reading segments[1], and the catch makes the tap do nothing.
     */
    private void checkFirmwareVersion() {
        try{
            String firmwareUser = getLock(context, lockIndex).getFirmwareVersion();
            firmwareUser = firmwareUser.replaceAll("[^\\d.]", "");
            String[] segments = firmwareUser.split("\\.");
            int intFirstFu = Integer.parseInt(segments[0]);
            int intSecondFu = Integer.parseInt(segments[1]);
                String firmwareLatest = "1.11";
                String[] latestSegments = firmwareLatest.split("\\.");
                int intFirstFL = Integer.parseInt(latestSegments[0]);
                int intSecondFL = Integer.parseInt(latestSegments[1]);
                if(intFirstFu > intFirstFL || (intFirstFu == intFirstFL && intSecondFu >= intSecondFL))
                {
                    Toast.makeText(context, getString(R.string.firmware_upto_date), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    openUpdateFirmwarePage();
                }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openUpdateFirmwarePage() {
        ((MainActivity) context).openUpdateFirmwarePage(lockIndex);
    }

    /**
     * The connect timer is stopped while the confirm dialog is open. Cancelling restarts the sleep
     * timer through initTimerForSendSleepLock.
     */
    private void deleteDevice() {
        ((MainActivity) context).stopLockConnectTimer_new();
        Utility.openPNAlertDialog(context, getString(R.string.delete_device_confirmation), getString(R.string.yes), getString(R.string.no), new DialogCallback() {
            @Override
            public void onSuccess() {
                if (CommunicationManager.getInstance().isConnected()) {
                    // Admin deletion needs the lock connected over Bluetooth. If it is not
                    // connected, deleteingLock makes onDeviceConnect show a delete-specific toast
                    // once the lock appears. Guests delete only their local history and the server
                    // record, without the lock.
                    if (isAdminUser()) {
                        // 2 = lock connected over bluetooth
                        if (getLock(context, lockIndex).getLockConnectionState() != Constants.BLEConstants.STATE_CONNECTED) {
                            deleteingLock = true;
                            String errMsg = getString(R.string.power_up_lock);
                            errMsg = errMsg.replace(" Press DONE", "");
                            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            getServerTime();
                        }
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        deleteLockLocalHistory();
                        hitDeleteApi();
                    }
                }
                else {
                    Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                ((MainActivity) context).initTimerForSendSleepLock();
            }
        });
    }

    /**
     * Set only after the server time call succeeds. onDataAvailable consumes it on the first
     * packet whose state byte is 1, 2 or 3.
     */
    boolean isToDeleteLock = false;

    /**
     * Uses its own listener, not onSuccessRedirection, even though it passes the ADD_DEVCIE task
     * ID. A status 1 reply starts the lock-side delete with command 32 and a get-state request.
     * Any other reply leaves isToDeleteLock false, so the overlay is hidden below.
     */
    private void getServerTime() {
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager.isConnected()) {
            Call<ServerTimeResponse> call = ApiClient.createService(ApiInterface.class).getServerTime();
            communicationManager.callWebService(new CommunicationManager.CommunicationListener() {
                @Override
                public void onHttpResponse(Response response, int taskID, int statusCode, String message) {
                    if (response != null && statusCode == 200) {
                        ServerTimeResponse model = (ServerTimeResponse) response.body();
                        if (model != null) {
                            if (model.status == 1) {
                                isToDeleteLock = true;
                                setCommandInLock(context, lockIndex, 32);
                                ((MainActivity) context).sendGetState(getLock(context, lockIndex));
                                deleteLockLocalHistory();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                    // The overlay stays only while the delete goes on with the lock.
                    if (!isToDeleteLock)
                        progressBar.setVisibility(View.GONE);
                }
            }, Constants.TaskID.ADD_DEVCIE, call);
        } else {
            Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The 16 set here matches the case 16 branch in onDataAvailable, which then calls the delete
     * API and disconnects.
     */
    private void resetLockSettings() {
        setCommandInLock(context, lockIndex, 16);
        ((MainActivity) context).sendFactoryReset(lockIndex);
    }

    /**
     * Checks run in order: network, non-empty name, then, for admins only, a master code of 5 to
     * 12 characters. For example, "ABCD" is 4 characters and gets the master_code_check error.
     * Each failure shows one error and stops there.
     */
    private void performOperation() {

        Utility.hideKeyboard((BaseActivity) context);
        if (Utility.isOnline(context)) {
            if (lockNameEditText.getText() != null && !(lockNameEditText.getText().toString()).isEmpty()) {
                if (isAdminUser()) {
                    if (!setMasterCodeEditText.getText().toString().isEmpty()) {
                        if (setMasterCodeEditText.getText().toString().length() >= 5 && setMasterCodeEditText.getText().toString().length() <= 12) {
                            showSaveChangesAlert();

                        } else {
                            setMasterCodeEditText.setError(getResources().getString(R.string.master_code_check));
                        }

                    } else {
                        setMasterCodeEditText.setError(getResources().getString(R.string.empty_check));
                    }
                } else {
                    showSaveChangesAlert();
                }
            } else
                lockNameEditText.setError(getResources().getString(R.string.empty_device_name));
        }
        else {
            Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set when a changed master code must wait for the lock to connect; onDeviceConnect clears it
     * and resumes the send.
     */
    private boolean savingChanges = false;

    private void showSaveChangesAlert() {
        Utility.openPNAlertDialog(context, getString(R.string.confirm_save_lock_settings), getString(R.string.save), getString(R.string.cancel), new DialogCallback() {
            @Override
            public void onSuccess() {
                // The lock is involved only for admins whose typed code differs from the stored
                // one, ignoring case. Stored "ABC12" and typed "abc12" count as equal, so only the
                // server update and sleep run.
                if (isAdminUser() && !setMasterCodeEditText.getText().toString().equalsIgnoreCase(getLock(context, lockIndex).getSecretCode())) {
                    if (getLock(context, lockIndex).getLockConnectionState() != Constants.BLEConstants.STATE_CONNECTED) {
                        savingChanges = true;
                        Toast.makeText(context, getString(R.string.power_up_lock), Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // The send is posted with a 200 ms delay after the overlay is shown. Its
                        // reply arrives in onDataAvailable's case 48, which then saves to the
                        // server.
                        new Handler().postDelayed(() -> sendConfigureAdminSecret(setMasterCodeEditText.getText().toString().toUpperCase(), getLock(context, lockIndex)), 200);
                    }
                } else {
                    updateLockSettings();
                    sleepLockNew();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }


    /**
     * The 48 set here matches case 48 in onDataAvailable, so the server save happens only after
     * the lock answers. The code is passed already upper-cased.
     */
    private void sendConfigureAdminSecret(String masterCode, LockInfoModelRecent lock) {
        setCommandInLock(context, lockIndex, 48);
        ((MainActivity) context).sendConfigureAdminSecret(masterCode,0,lock);
    }

    /**
     * Level 0 maps to the full icon and 4 to the 20% icon. Any other value keeps the previous
     * image but still makes the view visible.
     */
    private void setTheBatteryLevel(int batteryLevel) {
        batteryImage.setVisibility(View.VISIBLE);
        switch (batteryLevel) {
            case 0: {
                batteryImage.setImageResource(R.mipmap.batt_100);
                break;
            }
            case 1: {
                batteryImage.setImageResource(R.mipmap.batt_80);
                break;
            }
            case 2: {
                batteryImage.setImageResource(R.mipmap.batt_60);
                break;
            }
            case 3: {
                batteryImage.setImageResource(R.mipmap.batt_40);
                break;
            }
            case 4: {
                batteryImage.setImageResource(R.mipmap.batt_20);
                break;
            }
        }
    }

    /**
     * This local requestObject hides the field of the same name; the delete request carries only
     * the lock id as a string.
     */
    private void hitDeleteApi() {
        DeviceIdRequest requestObject = new DeviceIdRequest();
        requestObject.setDevice_id(String.valueOf(getLock(context, lockIndex).getId()));
        lockSetupPresenter.deletTheApi(requestObject);
    }

    /**
     * Most fields are copied from the stored lock, so the server receives its current dates, usage
     * and codes unchanged. Only the name, the upper-cased code and the proximity values come from
     * the screen. The proximity always-on flag already sits in requestObject from setFieldValues
     * or the radio listener.
     */
    private void updateLockSettings() {
        try {
            if(CommunicationManager.getInstance().isConnected()) {
                progressBar.setVisibility(View.VISIBLE);
                requestObject.setUser_id(Utility.getUserId(context));
                String deviceName = lockNameEditText.getText().toString();
                requestObject.setDeviceName(deviceName);
                requestObject.setSecretCode(setMasterCodeEditText.getText().toString().toUpperCase());
                requestObject.setProximityOn(proximitySwitch.isChecked());
                requestObject.setDevice(getLock(context, lockIndex).getDevice());
                requestObject.setUserType(getLock(context, lockIndex).getUserType());
                requestObject.setDevice_id(getLock(context, lockIndex).getId());
                requestObject.setStartDate(getLock(context, lockIndex).getStartDate());
                requestObject.setExpiryDate(getLock(context, lockIndex).getExpiryDate());
                requestObject.setUsage(getLock(context, lockIndex).getUsage());
                requestObject.setUsedCount(getLock(context, lockIndex).getUsedCount());
                requestObject.setId(getLock(context, lockIndex).getId());
                requestObject.setGuestPassCode(getLock(context, lockIndex).getGuestPassCode());
                requestObject.setAction("update");
                requestObject.setDisplaying(true);
                requestObject.setCodeName(getLock(context, lockIndex).getCodeName());
                requestObject.setExpiryEnable(getLock(context, lockIndex).isExpiryEnable());
                requestObject.setShareCode(getLock(context, lockIndex).getShareCode());
                requestObject.setFirmwareVersion(getLock(context,lockIndex).getFirmwareVersion());
                lockSetupPresenter.saveLockData(requestObject);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * data must hold at least three bytes: command status, button and state. command is read
     * before resetLockSettings runs, so a reset started in this call reaches the case 16 branch
     * only on a later packet.
     */
    public void onDataAvailable(byte[] data, String deviceAddress) {

        LockInfoModelRecent lockInfoObject = ((MainActivity) context).getLockInfoObject(deviceAddress);
        int command = lockInfoObject.command;
        int cmdStatus = data[0];
        int topButtonPressed = data[1];
        int state = data[2];
        if (AppDecisionConfig.log)
            Log.i("LockSettingsData", "cmdStatus:" + cmdStatus + " topButtonPressed:" + topButtonPressed + " state: " + state + " isToDeleteLock:" + isToDeleteLock + " deleteingLock:" + deleteingLock);
        // isToDeleteLock is cleared before the reset, so repeated state packets cannot start a
        // second factory reset.
        if ((data[2] == 1 || data[2] == 2 || data[2] == 3) && isToDeleteLock) {
            isToDeleteLock = false;
            resetLockSettings();
        }
        // 48 = configure admin secret, 16 = factory reset
        switch (command) {
            case 48: {
                // Shows the overlay again after the master code reply, because the server save
                // that follows hides it only on its result.
                progressBar.setVisibility(View.VISIBLE);
                updateLockSettings();
                sleepLockNew();
                break;
            }

            case 16: {
                hitDeleteApi();
                disconnectLock(context, lockInfoObject);
                break;
            }
        }
    }

    /**
     * The back button uses sendSleepLock while saves use sendSleepLockNew; both act on the lock at
     * lockIndex.
     */
    public void sleepLock() {
        Context context = this.context;
        sendSleepLock(context, getLock(context, lockIndex));
    }

    public void sleepLockNew() {
        Context context = this.context;
        sendSleepLockNew(context, getLock(context, lockIndex));
    }

    /**
     * Set only when an admin confirms deletion while the lock is not connected; onDeviceConnect
     * clears it after one toast.
     */
    private boolean deleteingLock = false;

    /**
     * Posted to the UI thread because it touches views. Connections from other devices are ignored
     * by comparing MAC addresses. A pending master code save resumes here with the same 200 ms
     * delay used in showSaveChangesAlert.
     */
    public void onDeviceConnect(BluetoothGatt gatt) {

        getActivity().runOnUiThread(() -> {
            if (getLock(context, lockIndex).getDevice().equals(gatt.getDevice().getAddress())) {
                if (deleteingLock) {
                    deleteingLock = false;
                    Toast.makeText(context, getString(R.string.delete_lock_connected), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, getString(R.string.lock_connected), Toast.LENGTH_SHORT).show();
                setTheBatteryLevel(getLock(context, lockIndex).getBattery_status());
                if (savingChanges) {
                    savingChanges = false;
                    progressBar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(() -> sendConfigureAdminSecret(setMasterCodeEditText.getText().toString().toUpperCase(), getLock(context, lockIndex)), 200);
                }
            }
        });
    }

    /**
     * Lets the host match incoming Bluetooth events to the lock shown on this screen.
     */
    public String getLockMacAddress() {
        return getLock(context, lockIndex).getDevice();
    }
    /**
     * Reads the firmware version again from the stored lock and posts the update to the UI thread,
     * so it can be called from a Bluetooth callback.
     */
    public void updateFirmwareVersion() {
        getActivity().runOnUiThread(() ->textViewFirmwareVersionValue.setText(String.valueOf(getLock(context, lockIndex).getFirmwareVersion())));

    }

    /**
     * Runs on the UI thread because server callbacks may arrive elsewhere. It closes this fragment
     * before restarting the activity, so the activity reloads the lock list.
     */
    private void navigateToNextScreen() {
        ((MainActivity) context).runOnUiThread(() -> {

            progressBar.setVisibility(View.GONE);
            finishFragment(context,LockSettingFragment.this);
            ((MainActivity)context).restartActivity();
        });
    }


}
