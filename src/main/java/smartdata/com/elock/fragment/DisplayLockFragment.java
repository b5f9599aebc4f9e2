/*
 * Lists the host activity's locks and lets the user toggle whether a lock is displayed, saving
 * each toggle to the server. Selecting a row asks MainActivity to change that lock's visibility,
 * redraws the adapter, then sends the lock through LockSetupPresenter while a progress overlay is
 * shown. The apiRunning flag stays set for the length of that request and blocks the cancel
 * button. Otherwise cancel pops the fragment and asks the activity to reload its lock listing.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.adapter.DisplayLockAdapter;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.RecycleViewCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.LockSetupPresenter;
import smartdata.com.elock.utils.Utility;

public class DisplayLockFragment extends AppFragment implements View.OnClickListener, RecycleViewCallback {

    private AppCompatTextView cancelTv;
    private RecyclerView recycleView;
    /**
     * Host captured in onAttach; every helper call and cast below uses it, so it must be a
     * MainActivity.
     */
    private Context context;
    /**
     * List instance returned by the activity and handed to the adapter, so a position here indexes
     * the same row the adapter shows.
     */
    private List<LockInfoModelRecent> locks;
    private DisplayLockAdapter adapter;
    /**
     * True from the start of a save until either callback returns; read by onClick and
     * isApiRunning.
     */
    private boolean apiRunning = false;
    private RelativeLayout progressRl;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_locks, container, false);
        // initViews must run first because bindData and setViewListeners use the views it finds.
        initViews(view);
        bindData();
        setViewListeners();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                // Cancel is ignored while a save is pending, so the user must wait for a callback
                // to clear apiRunning.
                if (!apiRunning) {
                    finishFragment(context, this);
                    // Asks the activity to rebuild its lock listing after this screen is popped.
                    refreshLockListing(context);
                }
                break;
        }
    }

    @Override
    public void onItemSelect(int position) {
        // The activity updates visibility for this position before the adapter is redrawn and the
        // lock at the same position is uploaded.
        try {
            ((MainActivity) context).setLockDisplayVisibility(position);
            adapter.notifyDataSetChanged();
            updateLockToServer(locks.get(position));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing for a null lock or when the host reports no network, and then neither the flag
     * nor the overlay is set. The request fields are written into the lock object itself, so the
     * shared list entry changes too; device_id is copied from the lock's own id.
     */
    private void updateLockToServer(LockInfoModelRecent lock) {
        if (lock != null && isNetworkAvailable(context)) {
            apiRunning = true;
            lock.setUser_id(Utility.getUserId(context));
            lock.setAction("update");
            lock.setDevice_id(lock.getId());
            if (AppDecisionConfig.log)
                Log.e("Update device Json", Utility.getGson().toJson(lock));
            LockSetupPresenter lockSetupPresenter = new LockSetupPresenter(context, new ServiceRedirection() {
                @Override
                public void onSuccessRedirection(Response response, int callCode) {
                    try {
                        // A null body skips both toasts but still hides the progress overlay.
                        BaseResponse baseResponse = (BaseResponse) response.body();
                        if (baseResponse != null) {
                            // Status 1 shows the fixed success string; any other status shows the
                            // server's own message.
                            if (baseResponse.getStatus() == 1) {
                                Toast.makeText(context, getString(R.string.lock_visibility_updated), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        progressRl.setVisibility(View.GONE);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Cleared outside the try, so the flag resets even if the toast or view update
                    // throws.
                    apiRunning = false;
                }

                @Override
                public void onFailureRedirection(int callCode, String error) {
                    progressRl.setVisibility(View.GONE);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    apiRunning = false;
                }

            });
            // Overlay is shown before the request starts and hidden by whichever callback runs.
            progressRl.setVisibility(View.VISIBLE);
            lockSetupPresenter.saveLockData(lock);
        }
    }

    /**
     * Exposes the pending-save flag to code outside this fragment.
     */
    public boolean isApiRunning() {
        return apiRunning;
    }

    private void initViews(View view) {
        cancelTv = (AppCompatTextView) view.findViewById(R.id.cancel_tv);
        recycleView = (RecyclerView) view.findViewById(R.id.lock_list);
        progressRl = (RelativeLayout) view.findViewById(R.id.progress_rl);
    }

    private void bindData() {
        locks = ((MainActivity) context).getLockList();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recycleView.setLayoutManager(llm);
        adapter = new DisplayLockAdapter(context, this, locks);
        recycleView.setAdapter(adapter);
    }

    private void setViewListeners() {
        cancelTv.setOnClickListener(this);
    }

    /**
     * Rows here have no delete action, so the callback is left empty.
     */
    @Override
    public void onItemDelete(int position) {
    }
}
