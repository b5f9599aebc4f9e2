/*
 * Base fragment whose helpers hand work to the hosting activity. Subclasses use them to stop
 * scans, open or pop fragments, read the selected lock, tag a lock with a command and send lock
 * actions without casting the activity themselves. Most helpers first check that the context is a
 * MainActivity and do nothing otherwise. finishFragment, openFragment and isNetworkAvailable cast
 * directly, so they require the matching activity type.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import smartdata.com.elock.BaseActivity;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.dataObject.LockInfoModelRecent;

public class AppFragment extends Fragment {


    public void stopScan(Context context) {
        if (context instanceof MainActivity)
            ((MainActivity) context).stopScan("Add device");
    }

    /**
     * Pops through BaseActivity rather than MainActivity, so any BaseActivity host works here.
     */
    public void finishFragment(Context context, Fragment f) {
        ((BaseActivity) context).popBackFragment(f);
    }

    public void openFragment(Context context, Fragment f) {
        ((MainActivity) context).openFragment(f);
    }

    public boolean isNetworkAvailable(Context context) {
        return ((MainActivity) context).isNetworkAvailable();
    }

    public void refreshLockListing(Context context) {
        if (context instanceof MainActivity)
            ((MainActivity) context).refreshLockListing();
    }

    public void sendSleepLock(Context context, LockInfoModelRecent locks) {
        if (context instanceof MainActivity)
            ((MainActivity) context).sendSleepLockOld(locks);
    }

    public void sendSleepLockNew(Context context, LockInfoModelRecent locks) {
        if (context instanceof MainActivity)
            ((MainActivity) context).sendSleepLockNew(locks);
    }

    public void disconnectLock(Context context, LockInfoModelRecent lock) {
        if (context instanceof MainActivity)
            ((MainActivity) context).disconnectLock(lock);
    }

    /**
     * Returns null when the host is not a MainActivity; callers that chain on the result need that
     * host.
     */
    public LockInfoModelRecent getLock(Context context, int index) {
        if (context instanceof MainActivity)
            return ((MainActivity) context).getSelectedLock(index);
        else return null;
    }

    public void setCommandInLock(Context context, int index, int command) {
        if (context instanceof MainActivity)
            ((MainActivity) context).setCommandInLock(index, command);
    }
}
