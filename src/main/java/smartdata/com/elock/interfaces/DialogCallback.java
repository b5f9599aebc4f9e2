/*
 * Reports a dialog's outcome as plain success or failure, with no data.
 */
package smartdata.com.elock.interfaces;

public interface DialogCallback {
    void onSuccess();
    void onFailure();
}
