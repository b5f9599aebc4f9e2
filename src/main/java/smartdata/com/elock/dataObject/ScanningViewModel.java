/*
 * Observable model for a scanning screen with a status text and a progress flag; each setter
 * notifies its own property id so bound views refresh.
 */
package smartdata.com.elock.dataObject;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class ScanningViewModel extends BaseObservable{

    private String scannnigText;
    /**
     * Starts true, so a bound spinner shows from creation until setProgressVisible(false) is
     * called.
     */
    private boolean isProgressVisible=true;


    @Bindable
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
        notifyPropertyChanged(5);
    }

    @Bindable
    public String getScannnigText() {
        return scannnigText;
    }

    public void setScannnigText(String scannnigText) {
        this.scannnigText = scannnigText;
        notifyPropertyChanged(1);
    }
}
