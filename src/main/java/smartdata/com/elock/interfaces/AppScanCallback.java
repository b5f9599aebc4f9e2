/*
 * Adds nothing to Android's BLE ScanCallback; subclasses supply the overrides.
 */
package smartdata.com.elock.interfaces;

import android.bluetooth.le.ScanCallback;

public abstract class AppScanCallback extends ScanCallback {

}
