/*
 * Lists a lock's permanent shared access codes and lets the user delete one, first on the lock and
 * then on the server. A confirmed swipe-delete sets command 48 and asks MainActivity to remove the
 * code's slot from the lock. When the lock answers, onDataAvailable calls the presenter to delete
 * the code on the server. onSuccessRedirection then drops the row and puts the lock to sleep.
 * deleted_Index carries the chosen row through these asynchronous steps, so only one deletion is
 * tracked at a time.
 */
package smartdata.com.elock.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import retrofit2.Response;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.adapter.SharedCodeRecyclerAdapter;
import smartdata.com.elock.dataObject.AccessCodeInfo;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.DeleteSharedCode;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.RecycleViewCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.SharingCodePresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class PermanentSharedCodeListFragment extends AppFragment implements View.OnClickListener, RecycleViewCallback, ServiceRedirection {
    private int lockIndex;

    private TextView swipeTv;

    private AppCompatTextView labelTv;

    private LinearLayout backLl;

    private Context context;

    private RecyclerView recycleView;

    private RelativeLayout progressBar;

    private SharedCodeRecyclerAdapter adapter;

    private SharingCodePresenter sharingCodePresenter;

    private List<AccessCodeInfo> accessCodes;

    /**
     * Row position picked in onItemDelete; read again by removeAccessCode, onDataAvailable and
     * onSuccessRedirection, so it must stay unchanged until the server reply arrives.
     */
    private int deleted_Index = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs and toasts, and cast to MainActivity or Activity later, so the host
        // activity is assumed to be MainActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permanent_shared_code_list, container, false);
        // Must run before bindData, which uses lockIndex to fetch the lock and its codes.
        getArgs();
        initViews(rootView);
        setViewListeners();
        bindData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_ll:
                finishFragment(context, this);
                sleepLock();
                break;


        }
    }

    @Override
    public void onItemSelect(int index) {
    }

    @Override
    public void onItemDelete(final int index) {
        Utility.openPNAlertDialog(context, getString(R.string.deleteing_permanent_code_warning), getString(R.string.yes), getString(R.string.no)
                , new DialogCallback() {
                    @Override
                    public void onSuccess() {

                        // 2: lock is connected
                        if (getLock(context, lockIndex).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                            // When offline, nothing happens: no progress bar and no message.
                            if (isNetworkAvailable(context)) {
                                progressBar.setVisibility(View.VISIBLE);
                                // Stored before sending so the lock reply and server reply know
                                // which row to act on.
                                deleted_Index = index;
                                removeAccessCode();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.power_up_lock), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }


                });


    }

    private void removeAccessCode() {
        // 48: remove access code command
        setCommandInLock(context, lockIndex, 48);
        // The lock is addressed by the code's slot from getIndex, not by its list position; row 0
        // may hold, say, slot 5.
        int deleteIndex = getLock(context, lockIndex).getAccessCode().get(deleted_Index).getIndex();
        ((MainActivity) context).removeAccessCode(deleteIndex, getLock(context, lockIndex));
    }

    public void sleepLock() {
        // Reads lockIndex from the arguments again rather than using the field; both come from the
        // same "lockIndex" key.
        int lockIndex = getArguments().getInt("lockIndex");
        sendSleepLock(context, getLock(context, lockIndex));
    }

    @Override
    public void onSuccessRedirection(Response response, int flag) {
        BaseResponse baseResponse = (BaseResponse) response.body();
        // Only a non-null body with status 1 removes the row; any other reply just hides the
        // progress bar.
        if (baseResponse != null && baseResponse.getStatus() == 1) {
            ((Activity) context).runOnUiThread(() -> {
                        accessCodes.remove(deleted_Index);
                        adapter.notifyDataSetChanged();
                        checkNoRecordLabelVisibility();
                        Toast.makeText(context, getString(R.string.code_removed_successfully), Toast.LENGTH_SHORT).show();
                        // Command 19 is set before sleeping the lock, as on the back-button path.
                        setCommandInLock(context, lockIndex, 19);
                        sendSleepLock(context, getLock(context, lockIndex));
                    }
            );

        }

        progressBar.setVisibility(View.GONE);
    }

    private void checkNoRecordLabelVisibility() {
        // With at least one code the swipe hint shows; a null or empty list shows the no-record
        // label instead.
        if (accessCodes != null && accessCodes.size() > 0) {
            labelTv.setVisibility(View.GONE);
            swipeTv.setVisibility(View.VISIBLE);
        } else {
            swipeTv.setVisibility(View.GONE);
            labelTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailureRedirection(int code, String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    private void bindData() {
        sharingCodePresenter = new SharingCodePresenter(context, this);
        accessCodes = getLock(context, lockIndex).getAccessCode();
        // With no codes, no layout manager or adapter is set, so adapter stays null and only the
        // label is visible.
        if (accessCodes != null && accessCodes.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recycleView.setLayoutManager(layoutManager);
            // The adapter gets this same list, so removing from accessCodes in
            // onSuccessRedirection shows after notifyDataSetChanged.
            adapter = new SharedCodeRecyclerAdapter(context, this, accessCodes);
            recycleView.setAdapter(adapter);
        }
        checkNoRecordLabelVisibility();
    }

    private void getArgs() {
        lockIndex = getArguments().getInt("lockIndex");
    }

    /**
     * @param mRootView Initialize views on Fragment
     */
    private void initViews(View mRootView) {
        backLl = mRootView.findViewById(R.id.back_ll);
        labelTv = mRootView.findViewById(R.id.label_tv);
        recycleView = mRootView.findViewById(R.id.receyler_view);
        progressBar = mRootView.findViewById(R.id.progress_bar);
        swipeTv = mRootView.findViewById(R.id.swipe_tv);
        mRootView.findViewById(R.id.done)
                .setVisibility(View.GONE);
    }


    private void setViewListeners() {
        backLl.setOnClickListener(this);
    }

    public void onDataAvailable(byte[] data, String macAddress) {
        // Acts only when the first byte is 0 or 1 and the lock's pending command is 48, set by
        // removeAccessCode. Other replies are ignored, so the server delete runs only after the
        // lock answers that command.
        if (data[0] == 0 || data[0] == 1)
            if (((MainActivity) context).getLockInfoObject(macAddress).command == 48) {
                removeAccessCodeFromServer(deleted_Index);
            }
    }

    private void removeAccessCodeFromServer(int index) {
        DeleteSharedCode deleteSharedCode = new DeleteSharedCode();
        // The server delete is keyed by the code's id, not its lock slot index.
        deleteSharedCode.setAccess_code_id(accessCodes.get(index).getId());
        sharingCodePresenter.removeAccessCode(deleteSharedCode);
    }
}
