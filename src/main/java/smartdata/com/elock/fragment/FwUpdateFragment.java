/*
 * Drives a firmware update of one lock over Bluetooth. It first asks MainActivity for the lock's
 * state: a lock in state 1 or 2 is opened, and state 3 brings up a confirmation dialog. Confirming
 * either asks the lock to invalidate its image or, once MainActivity.isOadImg is set, loads
 * raw/firmware.bin into an OadProcess and starts programming. Notifications on the identify and
 * control characteristics then step OadProcess through header, block and finalize stages.
 * OadProcess reports back through updateProgressBar, displayProgressText and setCompletingProcess,
 * and the success dialog appears on the next disconnect after completingProcess was set.
 */
package smartdata.com.elock.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.OAD.OadProcess;
import smartdata.com.elock.OAD.TIOADProfile;
import smartdata.com.elock.OAD.Util;
import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.utils.Utility;

public class FwUpdateFragment extends AppFragment {
    private static final String TAG = "FwUpdateActivity";
    private Context context;

    /**
     * Characteristics of the OAD service, filled by initializeGattServiceUIElements; they stay
     * null until it finds that service, and onCharacteristicChanged dereferences the identify and
     * control ones.
     */
    public BluetoothGattCharacteristic mCharControl = null;
    public BluetoothGattCharacteristic mCharIdentify = null;
    public BluetoothGattCharacteristic mCharBlock = null;

    private TextView lockFirmwareVersionTv;
    private TextView updateFirmwareVersionTv;
    private TextView nwLockStateTextView;
    private TextView nwBLEStateTextView;
    private TextView progressTv;
    private SeekBar seekBar;
    /**
     * Set once the user confirms while isOadImg is false; it makes onServiceDiscovered start
     * programming at once and keeps state 3 from showing the dialog again.
     */
    private boolean invalidatingImage = false;

    /**
     * Created lazily by loadFile and reused on later loads; while null, isProgramming reports
     * false.
     */
    private OadProcess mOadProcess = null;
    /**
     * Set through setCompletingProcess; the next disconnected label update consumes it to show the
     * success dialog once.
     */
    private boolean completingProcess = false;
    /**
     * Position of the lock in the activity's list, read from the "lockIndex" argument; every
     * getLock call here uses it.
     */
    private int lockIndex = -1;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_firmware_update, container, false);
        // Arguments are read first because bindData looks the lock up by lockIndex; getArguments
        // must not return null.
        getArgs();
        initViews(view);
        bindData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen stays on during the update; onDestroy clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isProgramming() {
        return (mOadProcess != null) && mOadProcess.isProgramming();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving marks the lock disconnected and clears the shared static isOadImg flag, so the
        // next update starts from the path where isOadImg is false.
        getLock(context, lockIndex).setLockConnectionState(BluetoothGatt.STATE_DISCONNECTED);
        MainActivity.isOadImg = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void bindData() {
        // The seek bar only displays progress; the user can't drag it.
        seekBar.setEnabled(false);
        startUpdateProcess();
        lockFirmwareVersionTv.setText(getLock(context, lockIndex).getFirmwareVersion());
        updateFirmwareVersionTv.setText("1.11");
        // With false, a lock in state 1 or 2 is only labeled here, not opened; opening waits for
        // the state reply in onDataAvailable.
        setLabelText(false);
    }

    private void sendInvalidImageB() {
        ((MainActivity) context).sendInvalidImageB(getLock(context, lockIndex));
    }

    private void startUpdateProcess() {
        // When connected, a set isOadImg jumps straight to service setup; otherwise the lock is
        // asked for its state and the flow continues in onDataAvailable. Any connection state
        // other than connected or disconnected does nothing here.
        if (getLock(context, lockIndex).getLockConnectionState() == BluetoothGatt.STATE_CONNECTED) {

            if (MainActivity.isOadImg) {
                onServiceDiscovered();
            } else {
                sendGetState(getLock(context, lockIndex));
            }

        } else if (getLock(context, lockIndex).getLockConnectionState() == BluetoothGatt.STATE_DISCONNECTED) {
            String text = getString(R.string.power_up_lock);
            // Reuses the power-up message with the uppercase done text replaced by the update
            // text.
            text = text.replace(getString(R.string.done).toUpperCase(), getString(R.string.update));
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            seekBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Refreshes both status labels from the lock; with sendSleep true, a lock in state 1 or 2 is
     * also opened. State 3 offers the update dialog unless an invalidation is already under way.
     * When disconnected, a pending completingProcess shows the success dialog, whose OK finishes
     * the fragment. The progress label is reset to dashes on every call.
     */
    private void setLabelText(boolean sendSleep) {
        if (getLock(context, lockIndex).getLockConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            nwBLEStateTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
            nwBLEStateTextView.setText(getString(R.string.connected));
            nwLockStateTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_color));
            int lockState = getLock(context, lockIndex).getLockState();
            if (AppDecisionConfig.log)
                Log.e(TAG, "setLabelText: lock state = " + getLock(context, lockIndex).getLockState());
            switch (lockState) {
                case 1:
                case 2:
                    nwLockStateTextView.setText(getString(R.string.closed_open_lock));
                    if (sendSleep)
                        openLock();
                    break;

                case 3:
                    nwLockStateTextView.setText(getString(R.string.opened));
                    if (!invalidatingImage)
                        showStartUpdateDialog();
                    break;

                default:
                    nwLockStateTextView.setText("---");
                    break;
            }


        } else {
            nwBLEStateTextView.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            nwBLEStateTextView.setText(getString(R.string.disconnected));
            nwLockStateTextView.setText("---");
            nwLockStateTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_color));
            if (completingProcess) {
                // Cleared before the dialog opens, so repeated disconnect updates show it only
                // once.
                completingProcess = false;
                Utility.openPAlertDialog(context, getString(R.string.firmware_updated_successfully), getString(R.string.ok), new DialogCallback() {
                    @Override
                    public void onSuccess() {
                        finishFragment(context, FwUpdateFragment.this);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
        progressTv.setText("---");
        progressTv.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_color));
    }

    private void openLock() {
        getActivity().runOnUiThread(() -> {
            // Posting with zero delay runs the open command on a later pass of the main loop
            // instead of inside the current callback.
            new Handler().postDelayed(() -> {
                ((MainActivity) context).openLock(getLock(context, lockIndex));
            }, 0);
        });
    }

    private void sendGetState(LockInfoModelRecent lock) {
        // Tags the lock with command 32 before asking for state; onDataAvailable only acts on a
        // reply with first byte 1 while that tag is set.
        setCommandInLock(context, lockIndex, 32);
        ((MainActivity) context).sendGetState(lock);
    }

    private void getArgs() {
        Bundle b = getArguments();
        // A missing key makes getInt return 0, which selects the first lock.
        lockIndex = b.getInt("lockIndex");
    }

    private void initViews(View view) {
        nwLockStateTextView = (TextView) view.findViewById(R.id.lock_state);
        nwBLEStateTextView = (TextView) view.findViewById(R.id.ble_state);
        progressTv = (TextView) view.findViewById(R.id.seek_bar_text);
        lockFirmwareVersionTv = (TextView) view.findViewById(R.id.lock_version_tv);
        updateFirmwareVersionTv = (TextView) view.findViewById(R.id.update_version_tv);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Values passed to updateProgressBar are drawn against a maximum of 100.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        // Back and done controls are hidden, so the screen is left through the dialogs here or
        // onBackPressed.
        view.findViewById(R.id.back_ll).setVisibility(View.GONE);
        view.findViewById(R.id.done).setVisibility(View.GONE);
    }

    /**
     * Refreshes the labels on the UI thread, which is also where a pending success dialog gets
     * shown.
     */
    public void onDeviceDisconnect() {
        if (AppDecisionConfig.log)
            Log.e(TAG, "Inside on device disconnect");
        getActivity().runOnUiThread(() -> {
            setLabelText(false);
        });
    }


    /**
     * Configure UI elements based on current state of the TI BLE stack.
     */
    public void onServiceDiscovered() {
        if (AppDecisionConfig.log)
            Log.e(TAG, "onServiceDiscovered: isOadImg = " + MainActivity.isOadImg);
        if (AppDecisionConfig.log)
            Log.e(TAG, "onServiceDiscovered: invalidatingImage = " + invalidatingImage);
        // Nothing happens unless isOadImg is set. After an invalidation, the image is loaded and
        // programmed without asking again; otherwise the user is asked first.
        getActivity().runOnUiThread(() -> {
            if (MainActivity.isOadImg) {
                initializeGattServiceUIElements(context, getLock(context, lockIndex).getConnected_peripheral().getServices());
                if (invalidatingImage) {
                    if (loadFile("raw/firmware.bin")) {
                        nwLockStateTextView.setText(getString(R.string.opened));
                        startProgramming();
                    }
                } else {
                    nwLockStateTextView.setText(getString(R.string.opened));
                    showStartUpdateDialog();
                }
            }

        });

    }

    /**
     * Scans every service; if more than one matches TIOADProfile.isOadService, the characteristics
     * of the last match are kept. Block writes are set to write without response.
     */
    private void initializeGattServiceUIElements(final Context context, final List<BluetoothGattService> services) {
        boolean oadSvcFound = false;
        for (BluetoothGattService srv : services) {
            if (TIOADProfile.isOadService(srv)) {
                mCharIdentify = srv.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
                mCharBlock = srv.getCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"));
                mCharControl = srv.getCharacteristic(UUID.fromString("f000ffc5-0451-4000-b000-000000000000"));
                mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                oadSvcFound = true;
            }
        }

        // Without the OAD service an alert is shown whose OK closes the fragment; with it, only
        // the labels are refreshed.
        if (!oadSvcFound) {
            getActivity().runOnUiThread(() -> {
                // The expected service was not found.
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle("Error!");
                b.setMessage("The expected OAD service was not discovered for current device. The device will be disconnected.");
                b.setPositiveButton("OK", (dialog, which) -> finishFragment(context, FwUpdateFragment.this));
                b.create().show();
            });
        } else {
            getActivity().runOnUiThread(() -> setLabelText(false));
        }
    }

    /**
     * Keeps repeated state 3 reports from stacking dialogs; both buttons clear it.
     */
    private boolean popupShowing = false;
    private void showStartUpdateDialog() {
        if (!popupShowing) {
            popupShowing = true;
            Utility.openPNAlertDialog(context, getString(R.string.update_is_ready), getString(R.string.ok), getString(R.string.cancel), new DialogCallback() {
                @Override
                public void onSuccess() {
                    popupShowing = false;
                    seekBar.setVisibility(View.VISIBLE);
                    progressTv.setText(getString(R.string.starting));
                    nwLockStateTextView.setText(getString(R.string.opened));
                    // While isOadImg is false, asks the lock to invalidate its image and records
                    // that, so the next service discovery programs straight away; otherwise loads
                    // the file and programs now.
                    if (!MainActivity.isOadImg) {
                        invalidatingImage = true;
                        sendInvalidImageB();
                    } else if (loadFile("raw/firmware.bin")) {
                        startProgramming();
                    }
                }

                @Override
                public void onFailure() {
                    popupShowing = false;
                    finishFragment(context, FwUpdateFragment.this);
                }
            });
        }
    }

    /**
     * Reads the firmware image from the given location and prepares the OAD process.
     */
    private boolean loadFile(String fileLoc) {
        // Returns false with a toast when readFile reports -1. Otherwise it returns true after
        // optionally raising connection priority and resetting the GUI.
        boolean finished = false;
        if (mOadProcess == null) mOadProcess = OadProcess.newInstance(((MainActivity) context), this);

        if (mOadProcess.readFile(fileLoc) == -1) {
            Toast.makeText(context, "Failed to read image : " + fileLoc + "\n", Toast.LENGTH_SHORT).show();
        } else {
            finished = true;
            // Connection priority is requested only on Lollipop or later and only when Util.DEBUG
            // is set.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (Util.DEBUG)
                    ((MainActivity) context).requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, getLock(context, lockIndex));
            }
            updateGui();
        }

        return finished;

    }


    private void startProgramming() {
        if (AppDecisionConfig.log)
            Log.e(TAG, "Starting programming");
        mOadProcess.startProgramming();
    }

    /**
     * Returns null when the host is not a MainActivity.
     */
    public LockInfoModelRecent getCurrentLock() {
        return getLock(context, lockIndex);
    }


    public void updateGui() {
        getActivity().runOnUiThread(() -> {
            // Progress is reset to 0 only while not programming; during programming a log line is
            // all that happens.
            if (!isProgramming()) {
                seekBar.setProgress(0);
            } else {
                if (AppDecisionConfig.log)
                    Log.e(TAG, "Programming Started");
            }
        });
    }

    /**
     * Relies on initializeGattServiceUIElements having set mCharIdentify and mCharControl. An
     * identify reply either aborts with a dialog or lets OadProcess send the start command;
     * control replies are switched on data[0].
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        String uuidStr = characteristic.getUuid().toString();
        if (uuidStr.equals(mCharIdentify.getUuid().toString())) {
            if (Util.DEBUG && AppDecisionConfig.log) Log.d(TAG, "Identify notification " + data[0]);

            // A nonzero first byte declines the header. %02x prints the byte as unsigned hex, so
            // -1 shows as ff and 14 as 0e.
            if (data[0] != 0) {
                // Image is not accepted.
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle("Error");
                b.setMessage(String.format("Header declined with error %02x.", data[0]));
                b.setNegativeButton("OK", null);
                b.create().show();

                // Abort the process.
                if (isProgramming()) mOadProcess.stopProgramming();
            } else {
                // Image is accepted, start sending image blocks.
                mOadProcess.sendStartOAD();
            }

        } else if (uuidStr.equals(mCharControl.getUuid().toString())) {
            if (Util.DEBUG && AppDecisionConfig.log)
                Log.d(TAG, "Control notification " + data[0]);

            // Code 1 carries the block size and triggers the image header. Code 18 reports on the
            // previous block and asks for the next one. Code 4 reports finalization with its
            // status in data[1].
            switch (data[0]) {
                case 4:
                    if (data[1] == 0x00) {
                        // Finalization succeeded, stop OAD process.
                        mOadProcess.stopProgramming();
                    } else {
                        // Finalization was refused.
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setTitle("Error");
                        b.setMessage(String.format("Error %02x while finalizing.", data[1]));
                        b.setNegativeButton("OK", null);
                        b.create().show();

                        // Abort the process.
                        if (isProgramming()) mOadProcess.stopProgramming();
                    }

                    break;

                case 18:
                    if (Util.DEBUG && AppDecisionConfig.log)
                        Log.d(TAG, "Image Block Write Char Response " + data[1]);

                    switch (data[1]) {
                        case 0x00:
                            // Previous block was written OK, continue with the requested block
                            if (Util.DEBUG && AppDecisionConfig.log)
                                Log.d(TAG, "Status of the previous block received = " + data[1]);

                            // Requested block number built from bytes 2 to 5, passed to buildInt32
                            // starting from the highest index.
                            int requestBlockId =
                                    Util.buildInt32(data[5], data[4], data[3], data[2]);

                            if (Util.DEBUG && AppDecisionConfig.log)
                                Log.d(TAG, "Sending block " + requestBlockId + "...");
                            mOadProcess.programBlock(requestBlockId);
                            break;

                        // Status 0x0E hands over to finalizeProgramming instead of sending a
                        // block.
                        case 0x0E:
                            mOadProcess.finalizeProgramming();
                            break;

                        default:
                            // Image was refused, abort OAD process.
                            AlertDialog.Builder b = new AlertDialog.Builder(context);
                            b.setTitle("Error");
                            b.setMessage(String.format("Block declined with error %02x.", data[1]));
                            b.setNegativeButton("OK", null);
                            b.create().show();

                            // Abort the process.
                            if (isProgramming()) mOadProcess.stopProgramming();

                            break;
                    }
                    break;

                case 1:
                    // Block size comes from bytes 1 and 2, byte 2 passed first; it is stored
                    // before sendImageHeader runs.
                    mOadProcess.setBlockSize(Util.buildUint16(data[2], data[1]));
                    if (Util.DEBUG && AppDecisionConfig.log)
                        Log.d(TAG, "mOadProcess.oadBlockSize = " + mOadProcess.oadBlockSize);
                    if (Util.DEBUG && AppDecisionConfig.log)
                        Log.d(TAG, "Sending image header...");
                    mOadProcess.sendImageHeader();
                    break;
            }

        }
    }

    /**
     * Same exit as the dialogs: pops this fragment through the host activity.
     */
    public void onBackPressed() {
        finishFragment(context, this);
    }

    /**
     * Writes only when logging is enabled; stay is ignored.
     */
    public void log(CharSequence text, boolean stay) {
        if (AppDecisionConfig.log)
            Log.e(TAG, text.toString());
    }

    /**
     * Posts to the UI thread, so callers on other threads can use it.
     */
    public void updateProgressBar(int progress) {
        getActivity().runOnUiThread(() -> {
            if (AppDecisionConfig.log)
                Log.e(TAG, "Progress: " + progress);
            seekBar.setProgress(progress);
        });
    }

    public void displayProgressText(String text) {
        getActivity().runOnUiThread(() -> {
            progressTv.setTextColor(Color.GRAY);
            progressTv.setText(text);
        });
    }

    /**
     * Handles a state reply. First byte 1 with the lock still tagged 32 refreshes the labels and
     * may open the lock; first byte 0 only refreshes them; other values are ignored.
     */
    public void onDataAvailable(byte[] data, LockInfoModelRecent lock) {
        if (data[0] == 1) {
            if (lock.command == 32) {
                getActivity().runOnUiThread(() -> setLabelText(true));
            }
        } else if (data[0] == 0) {
            getActivity().runOnUiThread(() -> setLabelText(false));
        }
    }

    /**
     * Repeats the state query while isOadImg is false; otherwise does nothing.
     */
    public void afterIvReceived() {
        if (!MainActivity.isOadImg) {
            if (AppDecisionConfig.log)
                Log.e(TAG, "afterIvReceived");
            sendGetState(getLock(context, lockIndex));
        }
    }

    /**
     * Setting true makes the next disconnected label update show the success dialog.
     */
    public void setCompletingProcess(boolean completingProcess) {
        this.completingProcess = completingProcess;
    }
}
