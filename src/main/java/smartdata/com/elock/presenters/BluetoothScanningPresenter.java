package smartdata.com.elock.presenters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.ScanningViewModel;

/**
 * Handles the logic & scanning for the available elocks
 * Uses the BLE APIs offered by the Android operating system
 */

public class BluetoothScanningPresenter {
    private static final long SCAN_PERIOD = 10000;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanningViewModel objScanningViewModel;

    public BluetoothScanningPresenter(Context context, ScanningViewModel objScanningViewModel, BluetoothAdapter mBluetoothAdapter, BluetoothAdapter.LeScanCallback mLeScanCallback) {

        this.context = context;
        this.objScanningViewModel = objScanningViewModel;
        mHandler = new Handler();
        this.mLeScanCallback = mLeScanCallback;
        this.mBluetoothAdapter = mBluetoothAdapter;
        scanLeDevice();
    }

    /**
     * Start the scanning for lock by calling the mBluetoothAdapter.startLeScan.
     * Results are delivered to the supplied LeScanCallback. It also manages the stop of scanning
     * when the timeout occurs or when scanning is toggled off
     */
    public void scanLeDevice() {

        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(context, context.getResources().getString(R.string.enable_bluetooth), Toast.LENGTH_LONG).show();
        }
        if (objScanningViewModel.getScannnigText().equalsIgnoreCase(context.getResources().getString(R.string.menu_scan))) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    objScanningViewModel.setProgressVisible(false);
                    objScanningViewModel.setScannnigText(context.getResources().getString(R.string.menu_scan));
                }
            }, SCAN_PERIOD);


            objScanningViewModel.setProgressVisible(true);
            objScanningViewModel.setScannnigText(context.getResources().getString(R.string.menu_stop));
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // The timeout of the scan being stopped must not stop a later scan.
            mHandler.removeCallbacksAndMessages(null);
            objScanningViewModel.setProgressVisible(false);
            objScanningViewModel.setScannnigText(context.getResources().getString(R.string.menu_scan));
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        ((AppCompatActivity) context).invalidateOptionsMenu();
    }

    public void onBackPress() {
        ((AppCompatActivity) context).finish();
    }
}
