/*
 * Lists locks as rows, each holding a two-page ViewPager with tab indicators. Binding a row
 * creates a new LockItemPagerAdapter for that lock and position, so every rebind redraws both
 * pages from the current model. The context passed in also serves as the click callback for every
 * pager.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.LockListCallback;

public class LocksListAdapter extends RecyclerView.Adapter<LocksListAdapter.MyViewHolder> {

    private Context context;
    private List<LockInfoModelRecent> list;
    private LockListCallback callback;

    public LocksListAdapter(Context context, List<LockInfoModelRecent> lockInfoModelRecentList) {
        this.context = context;
        this.list = lockInfoModelRecentList;
        // A context that does not implement LockListCallback throws ClassCastException here.
        callback = (LockListCallback) context;
    }

    @Override
    public LocksListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_lock_item, parent, false);
        return new LocksListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LocksListAdapter.MyViewHolder holder, int position) {
        LockInfoModelRecent item = list.get(position);

        // A new adapter is built on every bind, so the page inflation and listeners always use the
        // item at this position.
        LockItemPagerAdapter adapter = new LockItemPagerAdapter(context, position, item, callback);
        holder.pager.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TabLayout tabLayout;
        private ViewPager pager;

        private MyViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.pager);
            tabLayout = (TabLayout) itemView.findViewById(R.id.tab_layout);
            // With autoRefresh true, the tabs repopulate whenever onBindViewHolder sets a new
            // adapter on this pager.
            tabLayout.setupWithViewPager(pager, true);
        }
    }
}
