/*
 * Shows each lock record as a row with its device name and a checkbox that reflects whether the
 * lock is displayed. A tap on the row area or on the checkbox is passed to the callback with the
 * row position. The callback's owner decides what that tap changes. The list is held by reference,
 * so whoever changes it must notify the adapter before the rows match it.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.RecycleViewCallback;

public class DisplayLockAdapter extends RecyclerView.Adapter<DisplayLockAdapter.MyViewHolder> {

    private Context context;
    private RecycleViewCallback callback;
    private List<LockInfoModelRecent> list;

    public DisplayLockAdapter(Context context, RecycleViewCallback callback, List<LockInfoModelRecent> lockInfoModelRecentList) {
        this.context = context;
        this.list = lockInfoModelRecentList;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_display_lock, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so the row keeps whatever text and
        // listeners its recycled views already had.
        try {
            holder.nameTv.setText(list.get(position).getDeviceName());
            holder.checkbox.setChecked(list.get(position).isDisplaying());

            // Both listeners capture the position at bind time; that index matches the list only
            // until the list changes and the row is bound again.
            holder.parentLl.setOnClickListener(view -> callback.onItemSelect(position));

            holder.checkbox.setOnClickListener(view -> callback.onItemSelect(position));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is read directly from the shared list; a null list throws here.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private CheckBox checkbox;
        private LinearLayout parentLl;

        MyViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            parentLl = (LinearLayout) itemView.findViewById(R.id.click_area_ll);
        }
    }
}
