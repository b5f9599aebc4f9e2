/*
 * Shows the key fobs of one lock, lets the user rename them and delete one or all of them, and
 * keeps the server list in step with the lock. On creation it reads lockIndex from the arguments,
 * pushes the lock's fob list to the server through addDltAllKeyFob and lists the fobs only after
 * the server returns status 1. Deletion has two phases: command 65 goes to the lock through
 * MainActivity.deleteKeyfob, and only when onDataAvailable sees the lock's reply is the server
 * updated and the list changed. deleteKeyfobPosition and the two deleting flags carry a pending
 * deletion between these calls, and onDeviceConnect resends it after a reconnect.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.adapter.KeyFobAdapter;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.KeyFob;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.KeyFobUpdateCallback;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class KeyFobSettingPage extends AppFragment implements KeyFobUpdateCallback {


    private LinearLayout backLl;
    private TextView doneTv, deleteAllTv, noItemLabelTv;
    private RecyclerView recyclerView;
    private KeyFobAdapter adapter;
    /**
     * deleteKeyfobPosition is -1 when no deletion is pending, 0xFF for delete-all, and otherwise
     * the list row being deleted.
     */
    private int lockIndex, deleteKeyfobPosition = -1;
    private RelativeLayout progressBar;
    private Context context;
    private ArrayList<KeyFob> keyFobItems;
    /**
     * Set before the lock command is sent and cleared when the lock replies, so onDeviceConnect
     * knows which kind of deletion to resend.
     */
    private boolean deleteingKeyFob = false, deleteingAllKeyFob = false;


    @Override
    public void onItemSelect(int pos) {

    }

    @Override
    public void updateKeyFobName(int pos, String label) {

        // Renaming reuses the delete request with isUpdating true, so is_delete is 0 and the local
        // list is left unchanged when it succeeds.
        updateDeleteKeyFob(pos, label, true);

    }


    /**
     * pos indexes keyFobItems. Only the delete path removes the row on status 1; any other status
     * or a non-200 reply shows the server or transport message. The progress bar is hidden in
     * every callback outcome.
     */
    private void updateDeleteKeyFob(int pos, String label, boolean isUpdating) {

        try {
            CommunicationManager communicationManager = CommunicationManager.getInstance();
            if (!communicationManager.isConnected()) {
                Toast.makeText(communicationManager, context.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);

                HashMap<String, Object> callbackData = new HashMap<>();
                callbackData.put("device", this.getLock(context, lockIndex).getDevice());
                callbackData.put("fobId", keyFobItems.get(pos).fobId);
                callbackData.put("name", label);
                callbackData.put("is_delete", isUpdating ? 0 : 1);

                Call<BaseResponse> pnCall = ApiClient.createService(ApiInterface.class).updateDltKeyFob(callbackData);
                communicationManager.callWebService((responseData, taskId, code, message) -> {
                    if (responseData != null && code == 200) {
                        BaseResponse resEntity = responseData.body();
                        if (resEntity != null && resEntity.getStatus() == 1) {
                            if (!isUpdating) {
                                Toast.makeText(context, getString(R.string.key_fob_removed_successfully), Toast.LENGTH_SHORT).show();
                                deleteKeyFobItem(pos);
                            }
                        } else if (resEntity != null) {
                            Toast.makeText(context, resEntity.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                }, Constants.TaskID.ADD_DEVCIE, pnCall);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for toasts, getLock and the later cast to MainActivity, so the host
        // activity must be a MainActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key_fob, container, false);
        // initViews must run first, because bindData and the listeners use the views it looks up.
        initViews(view);
        bindData();
        setViewListener();
        return view;
    }

    private void setViewListener() {
        backLl.setOnClickListener(v -> {
            // The lock is sent to sleep before the page closes.
            sleepLock();
            finishFragment(context, this);
        });

        deleteAllTv.setOnClickListener(v -> {
            if (keyFobItems != null && keyFobItems.size() > 0) {
                showAlert();
            } else {
                Toast.makeText(context, getString(R.string.no_key_fob), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAlert() {
        Utility.openPNAlertDialog(context, getString(R.string.alert_delete_all_key_fob), getString(R.string.yes), getString(R.string.no), new DialogCallback() {
            @Override
            public void onSuccess() {
                // 0xFF asks the lock to delete all key fobs
                deleteingKeyFob = false;
                deleteingAllKeyFob = true;
                deleteKeyfobPosition = 0xFF;
                deleteKeyFob(0xFF);


            }

            @Override
            public void onFailure() {
                //simply dialog close
            }
        });
    }


    private void bindData() {
        // The caller must supply lockIndex in the arguments; every getLock call in this class uses
        // it.
        lockIndex = getArguments().getInt("lockIndex");
        doneTv.setVisibility(View.GONE);
        // With at least one fob, the list is first synced to the server and shown only after that
        // succeeds. With none, the empty label is shown at once and no request is made.
        if (getLock(context, lockIndex).getKeyFob() != null && getLock(context, lockIndex).getKeyFob().size() > 0) {
            keyFobItems = this.getLock(context, lockIndex).getKeyFob();
            saveDeleteKeyFobs(true);
        } else {

            recyclerView.setVisibility(View.GONE);
            noItemLabelTv.setVisibility(View.VISIBLE);

        }
    }

    /**
     * When isKeyFoundExist is true the stored list is sent for syncing. When it is false the
     * KeyFob key is left out, which is the request the delete-all path sends after the lock
     * confirms.
     */
    private void saveDeleteKeyFobs(boolean isKeyFoundExist) {

        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (!communicationManager.isConnected()) {
            Toast.makeText(communicationManager, getString(R.string.network_err), Toast.LENGTH_SHORT).show();

        } else {
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, Object> callbackData = new HashMap<>();
            callbackData.put("device", this.getLock(context, lockIndex).getDevice());
            if (isKeyFoundExist)
                callbackData.put("KeyFob", keyFobItems);
            Call<BaseResponse> pnCall = ApiClient.createService(ApiInterface.class).addDltAllKeyFob(callbackData);
            communicationManager.callWebService((responseData, taskId, code, message) -> {
                if (responseData != null && code == 200) {
                    BaseResponse resEntity = responseData.body();
                    if (resEntity != null && resEntity.getStatus() == 1) {
                        showKeyFobListing(isKeyFoundExist);
                    } else if (resEntity != null) {
                        Toast.makeText(context, resEntity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }, Constants.TaskID.ADD_DEVCIE, pnCall);
        }
    }

    private void showKeyFobListing(boolean isKeyFobExist) {
        // After a confirmed delete-all the local list is emptied, so the empty-label branch below
        // runs.
        if (!isKeyFobExist)
            keyFobItems.clear();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KeyFobAdapter(context
                , this.getLock(context, lockIndex).getDevice()
                , keyFobItems
                , this);
        recyclerView.setAdapter(adapter);

        // With nothing left to list, the lock is put to sleep.
        if (keyFobItems.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noItemLabelTv.setVisibility(View.VISIBLE);
            sleepLock();
        }
    }


    private void initViews(View view) {
        doneTv = (TextView) view.findViewById(R.id.done);
        deleteAllTv = (TextView) view.findViewById(R.id.delete_all_tv);
        noItemLabelTv = (TextView) view.findViewById(R.id.label_tv);
        backLl = (LinearLayout) view.findViewById(R.id.back_ll);
        recyclerView = (RecyclerView) view.findViewById(R.id.receyler_view);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
    }

    @Override
    public void onItemDelete(int pos) {
        Utility.openPNAlertDialog(context,
                getString(R.string.delete_key_fob_warning),
                getString(R.string.yes),
                getString(R.string.no),
                new smartdata.com.elock.interfaces.DialogCallback() {
                    @Override
                    public void onSuccess() {
                        getKeyfobIndex(pos);

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void getKeyfobIndex(int pos) {
        try {
            // The row position is recorded first so onDeviceConnect can call this again if the
            // lock is not connected yet.
            deleteingKeyFob = true;
            deleteingAllKeyFob = false;

            deleteKeyfobPosition = pos;
            // The fob is read from the lock's stored list rather than keyFobItems. For example,
            // fobId "fob3" has its 'b' at index 2, so the substring is "3" and the lock is asked
            // to delete slot 2. An id that does not parse as a number throws here, the exception
            // is caught, and nothing is sent.
            KeyFob fobTag = this.getLock(context, lockIndex).getKeyFob().get(pos);
            // the fob number follows the 'b' in the fob id; the lock counts from zero
            String fobId = fobTag.fobId.substring(fobTag.fobId.indexOf('b') + 1);
            deleteKeyFob(Integer.parseInt(fobId) - 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void deleteKeyFob(int position) {

        // When the lock is not connected, only a toast is shown. The pending flags stay set, so
        // the deletion is retried from onDeviceConnect.
        if (this.getLock(context, lockIndex).getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {

            progressBar.setVisibility(View.VISIBLE);
            // Recording 65 as the lock's current command lets onDataAvailable match the lock's
            // reply to this delete.
            setCommandInLock(context,
                    lockIndex,
                    65);
            ((MainActivity) context)
                    .deleteKeyfob(position, this.getLock(context, lockIndex));
        } else {
            // The "Press DONE" part is removed from the message because this page hides its done
            // button in bindData.
            String alertMsg = getString(R.string.power_up_lock).replace("Press DONE", "");
            Toast.makeText(context, alertMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pos is the row index held in deleteKeyfobPosition, which is reset at the end so a later
     * reconnect does not resend this deletion.
     */
    private void deleteKeyFobItem(int pos) {
        keyFobItems.remove(pos);
        adapter.notifyDataSetChanged();
        if (keyFobItems.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noItemLabelTv.setVisibility(View.VISIBLE);
        }
        deleteKeyfobPosition = -1;
    }

    /**
     * A first byte of 0 or 1, while the lock's recorded command is 65, is taken as the lock's
     * reply to a delete. The flags are cleared before the server call so a reconnect cannot send
     * the command again. The server update is posted to the UI thread because it changes views.
     */
    public void onDataAvailable(byte[] data, String id) {

        if ((data[0] == 0 || data[0] == 1) &&
                ((MainActivity) context).getLockInfoObject(id).command == 65) {

            deleteingKeyFob = false;
            deleteingAllKeyFob = false;

            this.getActivity().runOnUiThread(() -> {
                if (deleteKeyfobPosition == 0xFF) {
                    saveDeleteKeyFobs(false);
                } else if (deleteKeyfobPosition >= 0) {
                    updateDeleteKeyFob(deleteKeyfobPosition, "", false);
                }
            });
        }

    }

    public void sleepLock() {
        sendSleepLock(context, this.getLock(context, lockIndex));
    }

    /**
     * Runs after the lock reconnects. For a single fob, getKeyfobIndex recomputes the slot from
     * the stored row position; for delete-all, the 0xFF command is resent.
     */
    public void onDeviceConnect() {
        this.getActivity().runOnUiThread(() -> {
            if (deleteingKeyFob && deleteKeyfobPosition != -1) {
                getKeyfobIndex(deleteKeyfobPosition);
            }

            if (deleteingAllKeyFob && deleteKeyfobPosition != -1) {
                deleteKeyFob(0xFF);
            }
        });
    }


}
