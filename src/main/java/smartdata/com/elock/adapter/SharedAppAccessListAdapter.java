/*
 * Displays the caller's list of SharedCodeInfo, kept by reference rather than copied, so the
 * caller's later changes show after the adapter is notified. Each bind ties the row's swipe layout
 * to its position string and builds the usage text from the item. A tap on delete closes the row
 * and passes the bound position to the callback. The callback, not this adapter, is left to remove
 * the item and refresh the list.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.SharedCodeInfo;
import smartdata.com.elock.interfaces.RecycleViewCallback;
import smartdata.com.elock.utils.SwipeRevealLayout;
import smartdata.com.elock.utils.ViewBinderHelper;

/**
 * Rows of the app-access shares of a lock: user name, usage and validity window. Swiping a row
 * reveals delete, which is reported through the callback.
 */
public class SharedAppAccessListAdapter extends RecyclerView.Adapter {

    private final ArrayList<SharedCodeInfo> mDataSet;
    private final RecycleViewCallback callback;
    private final LayoutInflater mInflater;
    /**
     * One helper is shared by all rows; rows are bound to it under their position string.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private final Context context;

    public SharedAppAccessListAdapter(Context context, RecycleViewCallback callback, ArrayList<SharedCodeInfo> sharedItems) {
        this.context = context;
        this.callback = callback;
        this.mDataSet = sharedItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_shared_app_access, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The swipe binding comes before the text binding, and uses the same position as the
        // delete listener.
        binderHelper.bind(viewHolder.swipeLayout, String.valueOf(position));
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final SwipeRevealLayout swipeLayout;
        private final View deleteLayout;
        private final TextView nameTv;
        private final TextView usageTv;

        ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            nameTv = itemView.findViewById(R.id.name_tv);
            usageTv = itemView.findViewById(R.id.usage_tv);
        }

        void bind(final int position) {
            SharedCodeInfo item = mDataSet.get(position);
            nameTv.setText(item.userName);
            // Same label as the shared lock shows, e.g. "Usage 3 out of 10".
            StringBuilder sb = new StringBuilder();
            // A usage equal to DEFAULT_PICKED_USAGE is shown as unlimited, and the used count is
            // then omitted. Any other value prints the used count against that limit.
            if (item.usage == MainActivity.DEFAULT_PICKED_USAGE)
                sb.append(context.getString(R.string.uasage_unlimited));
            else
                sb.append(context.getString(R.string.usage_)).append(" ").append(item.usedCount)
                        .append(" ").append(context.getString(R.string.out_of)).append(" ").append(item.usage);
            // Expirable shares get a second line holding the start and end values exactly as
            // stored, with no date formatting.
            if (item.isExpirable)
                sb.append("\n").append(item.start_date).append(" - ").append(item.end_date);
            usageTv.setText(sb.toString());
            // The listener captures the position at bind time, so after an item is removed the
            // rows must be rebound before a captured index matches mDataSet again.
            deleteLayout.setOnClickListener(view -> {
                swipeLayout.close(true);
                callback.onItemDelete(position);
            });
        }
    }
}
