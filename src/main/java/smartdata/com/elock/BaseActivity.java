/*
 * Pages are pushed with add plus a back-stack entry and popped synchronously, and currentFragment
 * follows whichever page ends up on top after each push or pop. Server time is kept as an offset:
 * setServerTimeCalendar records it once from the server's text, and getServerDateTime adds it to
 * the device clock, so the result keeps advancing between syncs. The permission checks and the
 * Bluetooth intent filter are helpers for subclasses.
 */
package smartdata.com.elock;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import smartdata.com.elock.ble.BluetoothLeService;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

/**
 * Host for the pages: fragments are added on top of each other in fragment_container, so the
 * pages beneath keep their views. Also holds the network, permission and server-time helpers.
 */
public class BaseActivity extends AppCompatActivity {
    protected final String[] INITIAL_PERMS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set to the pushed fragment on open, and after a pop to the fragment now topmost in
     * fragment_container; this is null once that container is empty.
     */
    protected Fragment currentFragment;
    // Server clock minus device clock, in ms.
    private long serverTimeOffset;

    public void openFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();
        // The class name serves as both the fragment tag and the back-stack entry name, so two
        // open pages of the same class share a tag.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag).commit();
        currentFragment = fragment;
    }

    public void popBackFragment(Fragment fragment) {
        // The immediate pop runs synchronously, so the lookup on the next line already sees the
        // container as it is after the pop.
        getSupportFragmentManager().popBackStackImmediate();
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public boolean isNetworkAvailable() {
        return Utility.isOnline(this);
    }

    protected boolean canAccessCoarseLocation() {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected boolean canAccessFineLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A receiver registered with this filter gets only scan results and connect and disconnect
     * events from BluetoothLeService.
     */
    protected static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DEVICE_SCANNED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }

    /**
     * The server sends its UTC time as "yyyy-MM-dd HH:mm:ss" (or with zone, "yyyy-MM-dd'T'HH:mm:ssZ").
     * An unreadable time keeps the previous offset.
     */
    protected void setServerTimeCalendar(String serverTime) {
        // The formats are tried in order; the first successful parse sets the offset and returns,
        // and a ParseException moves on to the next format.
        for (String format : new String[]{MainActivity.DATE_FORMAT, MainActivity.DATE_FORMAT_3}) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(Constants.TIMEZONE_UTC);
            try {
                // The offset is server time minus device time at the moment of parsing; a server
                // clock 5000 ms ahead gives +5000.
                serverTimeOffset = dateFormat.parse(serverTime).getTime() - System.currentTimeMillis();
                return;
            } catch (ParseException ignored) {
            }
        }
    }

    protected Date getServerDateTime() {
        // Before any successful sync the offset is 0, so this is plain device time; an offset of
        // -3000 gives a time 3 s behind the device clock.
        return new Date(System.currentTimeMillis() + serverTimeOffset);
    }
}
