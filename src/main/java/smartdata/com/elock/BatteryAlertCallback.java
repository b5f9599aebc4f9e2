/*
 * Dialog callback that sets the owning MainActivity's batteryAlertShown field back to false on
 * both success and failure, so either outcome clears it.
 */
package smartdata.com.elock;

import smartdata.com.elock.interfaces.DialogCallback;

class BatteryAlertCallback implements DialogCallback {
    final MainActivity mainActivity;

    BatteryAlertCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess() {
        mainActivity.batteryAlertShown = false;
    }

    @Override
    public void onFailure() {
        mainActivity.batteryAlertShown = false;
    }
}
