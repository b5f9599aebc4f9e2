/*
 * Lists the app-access shares recorded for one lock and lets the user delete them after a
 * confirmation. bindData asks ShareAppAccessPresenter for the shares of the current user and
 * device, and the reply replaces the contents of sharedItems, which backs
 * SharedAppAccessListAdapter. A delete request removes one share by its id, and on a positive
 * status the row is dropped locally. After each successful change, setLabelVisibility switches
 * between the list with its swipe hint and the no-records label.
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

import retrofit2.Response;

import smartdata.com.elock.R;
import smartdata.com.elock.adapter.SharedAppAccessListAdapter;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.SharedAccessCodeResponse;
import smartdata.com.elock.dataObject.SharedCodeInfo;
import smartdata.com.elock.interfaces.DialogCallback;
import smartdata.com.elock.interfaces.RecycleViewCallback;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.ShareAppAccessPresenter;
import smartdata.com.elock.utils.Utility;

public class SharedAccessCodeListFragment extends AppFragment implements RecycleViewCallback {

    private LinearLayout backLl;
    private RecyclerView recyclerView;
    /**
     * The same instance the adapter wraps; callbacks change it in place and then notify the
     * adapter, so it must not be reassigned after bindData.
     */
    private ArrayList<SharedCodeInfo> sharedItems;
    private SharedAppAccessListAdapter adapter;
    private int lockIndex;
    private Context context;
    private RelativeLayout progressBar;
    private TextView noRecordLabelTv, swipeTv;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared_access_list, container, false);
        getArgs();
        initViews(view);
        bindData();
        setViewListeners();
        return view;
    }

    private void getArgs() {
        lockIndex = getArguments().getInt("lockIndex");
    }

    private void initViews(View view) {
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        noRecordLabelTv = (TextView) view.findViewById(R.id.label_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.receyler_view);
        backLl = (LinearLayout) view.findViewById(R.id.back_ll);
        swipeTv = (TextView) view.findViewById(R.id.swipe_tv);
        view.findViewById(R.id.done).setVisibility(View.GONE);
    }

    private void bindData() {
        // The request is issued before the list and adapter are created below; the success
        // callback fills that list when the reply arrives.
        if (isNetworkAvailable(context)) {
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", String.valueOf(Utility.getUserId(context)));
            map.put("device", getLock(context, lockIndex).getDevice());
            new ShareAppAccessPresenter(context, new ServiceRedirection() {
                @Override
                public void onSuccessRedirection(Response response, int requestCode) {
                    SharedAccessCodeResponse sharedAccessResponse = (SharedAccessCodeResponse) response.body();
                    if (sharedAccessResponse != null) {
                        if (sharedAccessResponse.status == 1) {
                            // Clearing first makes the reply replace, not append to, any rows
                            // already shown.
                            sharedItems.clear();
                            sharedItems.addAll(sharedAccessResponse.data);
                            adapter.notifyDataSetChanged();
                            setLabelVisibility();
                        } else {
                            Toast.makeText(context, sharedAccessResponse.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The spinner is hidden for every success reply, including a null body, which
                    // otherwise does nothing.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailureRedirection(int requestCode, String message) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }).getSharedAccess(map);

        } else {
            // Without a network no request is made and setLabelVisibility is not called, so the
            // views keep their layout visibility.
            Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
        sharedItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SharedAppAccessListAdapter(context, this, sharedItems);
        recyclerView.setAdapter(adapter);
    }

    private void setLabelVisibility() {
        // An empty or null list shows the no-records label and hides both the list and the swipe
        // hint.
        if (sharedItems != null && sharedItems.size() > 0) {
            noRecordLabelTv.setVisibility(View.GONE);
            swipeTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordLabelTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            swipeTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelect(int position) {
    }

    @Override
    public void onItemDelete(int position) {
        // Only the Yes button starts deletion; No and dismissal leave the list unchanged.
        Utility.openPNAlertDialog(context, getString(R.string.delete_share_access_warning),
                getString(R.string.yes), getString(R.string.no), new DialogCallback() {
                    @Override
                    public void onSuccess() {
                        deleteSharedAccess(position);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * position is captured when the dialog is confirmed and reused in the reply to drop that row.
     */
    private void deleteSharedAccess(final int position) {
        if (isNetworkAvailable(context)) {
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, Integer> map = new HashMap<>();
            // The server identifies the share by the item's id, not by its position in the list.
            map.put("share_device_id", sharedItems.get(position).id);
            new ShareAppAccessPresenter(context, new ServiceRedirection() {
                @Override
                public void onSuccessRedirection(Response response, int requestCode) {
                    BaseResponse baseResponse = (BaseResponse) response.body();
                    // Any status above zero counts as success; otherwise the row stays and the
                    // spinner is simply hidden.
                    if (baseResponse != null && baseResponse.getStatus() > 0) {
                        sharedItems.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyDataSetChanged();
                        setLabelVisibility();
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailureRedirection(int requestCode, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }).removeAccessCode(map);
        } else {
            Toast.makeText(context, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    private void setViewListeners() {
        // Back only closes this page; unlike the code-sharing pages, it does not send the lock to
        // sleep.
        backLl.setOnClickListener(view -> finishFragment(context, this));
    }
}
