/*
 * Displays the caller's AccessCodeInfo list, kept by reference, with each row showing the shared
 * name and the secret code as plain text. Each bind ties the swipe layout to the position string,
 * and delete closes the row before reporting that bound position to the callback, which owns the
 * actual removal.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.AccessCodeInfo;
import smartdata.com.elock.interfaces.RecycleViewCallback;
import smartdata.com.elock.utils.SwipeRevealLayout;
import smartdata.com.elock.utils.ViewBinderHelper;

/**
 * Rows of the permanent codes stored in a lock: the name it was shared with and the code.
 * Swiping a row reveals delete, which is reported with the list position.
 */
public class SharedCodeRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, so edits made by the caller appear once the adapter is notified.
     */
    private final List<AccessCodeInfo> mDataSet;
    private final RecycleViewCallback callback;
    private final LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public SharedCodeRecyclerAdapter(Context context, RecycleViewCallback callback, List<AccessCodeInfo> accessCodes) {
        this.callback = callback;
        this.mDataSet = accessCodes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_shared_code, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The swipe binding uses the same position key as the delete listener set in bind.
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
        private final TextView codeTv;

        ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            nameTv = itemView.findViewById(R.id.name_tv);
            codeTv = itemView.findViewById(R.id.code_tv);
        }

        void bind(final int position) {
            AccessCodeInfo item = mDataSet.get(position);
            nameTv.setText(item.getShared_name());
            // The secret code is displayed unmasked in the row.
            codeTv.setText(item.getSecretCode());
            // The position is captured at bind time, so the list must be rebound after a removal
            // for later deletes to report the right index.
            deleteLayout.setOnClickListener(view -> {
                swipeLayout.close(true);
                callback.onItemDelete(position);
            });
        }
    }
}
