/*
 * Shows access-sharing options for the lock chosen by the "lockIndex" argument and sends that lock
 * a sleep command at set points. On creation, if the lock is already connected, sleepLock is
 * scheduled five seconds later. onDeviceConnect schedules the same when the connected device's
 * address matches this lock. Three buttons open sharing screens, each passed the same lockIndex,
 * and the back button calls sleepLock before closing the fragment.
 */
package smartdata.com.elock.fragment;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import smartdata.com.elock.R;

public class AccessFragment extends AppFragment {

    private Context context;
    int lockIndex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.access_activity, container, false);
        // The arguments must carry "lockIndex"; Bundle.getInt returns 0 when the key is absent.
        lockIndex = getArguments().getInt("lockIndex");
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        if (getLock(context, lockIndex).getLockConnectionState() == BluetoothProfile.STATE_CONNECTED)
            sleepLockIfConnected();

        view.findViewById(R.id.back_ll).setOnClickListener(v -> {
            sleepLock();
            finishFragment(getActivity(), this);
        });

        view.findViewById(R.id.access_user).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("lockIndex", getArguments().getInt("lockIndex"));
            SharePermanentCodeFragment sharePermanentCodeFragment = new SharePermanentCodeFragment();
            sharePermanentCodeFragment.setArguments(bundle);
            openFragment(context, sharePermanentCodeFragment);
        });

        view.findViewById(R.id.access_guest).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("lockIndex", getArguments().getInt("lockIndex"));
            TemporaryCodeShareFragment temporaryCodeShareFragment = new TemporaryCodeShareFragment();
            temporaryCodeShareFragment.setArguments(bundle);
            openFragment(context, temporaryCodeShareFragment);
        });

        view.findViewById(R.id.share_user).setOnClickListener(v -> {
            ShareAppAccessFragment fragment = new ShareAppAccessFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("lockIndex", getArguments().getInt("lockIndex"));
            fragment.setArguments(bundle);
            openFragment(context, fragment);
        });

        // The done button is not used on this screen and is hidden.
        view.findViewById(R.id.done).setVisibility(View.GONE);

    }


    /**
     * Posts sleepLock to run after 5000 ms on the looper of the calling thread; both callers run
     * on the main thread.
     */
    private void sleepLockIfConnected() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sleepLock();
            }
        }, 5000);
    }

    public void sleepLock() {
        // Re-reads the index from the arguments, so the lock sent to sendSleepLock is the one this
        // fragment was opened for.
        lockIndex = getArguments().getInt("lockIndex");
        sendSleepLock(context, getLock(context, lockIndex));
    }

    public String getLockMacAddress() {
        return getLock(context, lockIndex).getDevice();
    }

    /**
     * The work is moved to the UI thread because it shows a toast and creates a Handler. Only a
     * connection whose device address equals this lock's stored device string triggers the toast
     * and the delayed sleep.
     */
    public void onDeviceConnect(final BluetoothGatt gatt) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLock(context, lockIndex).getDevice().equals(gatt.getDevice().getAddress())) {
                    Toast.makeText(context, getString(R.string.lock_connected), Toast.LENGTH_SHORT).show();
                    sleepLockIfConnected();
                }
            }
        });
    }

}
