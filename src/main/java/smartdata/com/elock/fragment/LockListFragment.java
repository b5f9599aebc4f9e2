/*
 * Lists the user's locks in a RecyclerView with pull-to-refresh, and passes add-device and
 * side-menu taps to the hosting MainActivity. refreshLockListing replaces the contents of the list
 * given to the adapter, in place, for a full reload, while refreshListItem updates or appends one
 * lock. Refreshing is delegated to MainActivity.refetchLockListing, and the spinner stays on until
 * refreshLockListing is called back. The context has to be a MainActivity, because the listeners
 * cast it.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.adapter.LocksListAdapter;
import smartdata.com.elock.common.LangUtil;
import smartdata.com.elock.dataObject.LockInfoModelRecent;

public class LockListFragment extends AppFragment {

    private Context context;
    private RecyclerView _recyclerView;
    private LocksListAdapter _lockListAdapter;
    private List<LockInfoModelRecent> _lockList;
    private TextView _textViewHelpText;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout addDeviceLl;
    private LinearLayout menuLl;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_listing, container, false);
        initViews(view);
        setViewListeners();
        bindData();

        return view;
    }

    /**
     * The list must exist before setAdapter hands it to the adapter; later refreshes clear and
     * refill this same object instead of replacing it.
     */
    private void bindData() {
        this._lockList = new ArrayList<LockInfoModelRecent>();
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.app_dark_blue)
                , ContextCompat.getColor(context, R.color.app_light_blue)
                , ContextCompat.getColor(context, R.color.app_dark_blue)
        );
        setAdapter();
    }

    private void initViews(View view) {

        this._recyclerView = (RecyclerView) view.findViewById(R.id.receylerView);
        this._textViewHelpText = view.findViewById(R.id.textViewHelpText);
        addDeviceLl = view.findViewById(R.id.add_ll);
        menuLl = view.findViewById(R.id.menu_ll);
        refreshLayout = view.findViewById(R.id.refresh_layout);
    }

    private void setViewListeners() {

        // The network is checked only when the view is built. Without it, pull-to-refresh stays
        // off for this view; with it, the spinner starts at once and runs until refreshLockListing
        // stops it.
        if (!isNetworkAvailable(context)) {
            if (AppDecisionConfig.log)
                Log.e("setViewListeners", "setViewListeners: Do not refresh");
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            refreshLayout.setOnRefreshListener(() -> ((MainActivity) context).refetchLockListing(false));
        }

        addDeviceLl.setOnClickListener((view) -> {
            openAddDevicePage();
        });
        menuLl.setOnClickListener((view) -> {
            openSideMenu();
        });
    }

    private void openSideMenu() {
        ((MainActivity) context).openSideMenu();
    }

    private void openAddDevicePage() {
        ((MainActivity) context).openAddDevicePage();

    }

    void setAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        _recyclerView.setLayoutManager(layoutManager);
        _lockListAdapter = new LocksListAdapter(context, _lockList);
        ((SimpleItemAnimator) _recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        _recyclerView.setAdapter(_lockListAdapter);
    }

    /**
     * Stops the spinner first. A null list keeps the current rows but still hides them behind the
     * help text, and an empty list clears the rows and shows the help text as well.
     */
    public void refreshLockListing(List<LockInfoModelRecent> lockList) {
        refreshLayout.setRefreshing(false);
        if (lockList != null && lockList.size() >= 0) {
            _lockList.clear();
            _lockList.addAll(lockList);
            _lockListAdapter.notifyDataSetChanged();
        }

        if (lockList != null && lockList.size() != 0) {
            _recyclerView.setVisibility(View.VISIBLE);
            _textViewHelpText.setVisibility(View.GONE);
        } else {
            _recyclerView.setVisibility(View.GONE);
            _textViewHelpText.setVisibility(View.VISIBLE);
        }

    }

    public void refreshListItem(LockInfoModelRecent model) {
        // The row to redraw is found with indexOf after the upsert, so it depends on how
        // LockInfoModelRecent defines equals. A lock that was not listed is appended.
        boolean isNew = !_lockList.contains(model);
        LangUtil.setIfFindOrAdd(_lockList, model);
        int position = _lockList.indexOf(model);
        if (isNew) {
            // An appended lock can be the first row, so the list is made visible and the help text
            // hidden.
            _lockListAdapter.notifyItemInserted(position);
            _recyclerView.setVisibility(View.VISIBLE);
            _textViewHelpText.setVisibility(View.GONE);
        } else
            _lockListAdapter.notifyItemChanged(position);
    }

}
