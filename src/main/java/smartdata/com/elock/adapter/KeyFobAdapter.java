/*
 * Shows key fobs as swipeable rows whose stored names are URL-decoded for display. Swiping a row
 * reveals a delete area: tapping it closes the row and reports the position to the callback. The
 * edit area opens a popup for renaming. A confirmed rename is written into the shared list, all
 * rows are redrawn, and then the callback is told. The ViewBinderHelper binds each row's swipe
 * layout under a key made from its position.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.KeyFob;
import smartdata.com.elock.interfaces.KeyFobUpdateCallback;
import smartdata.com.elock.utils.KeyFobEditPopup;
import smartdata.com.elock.utils.SwipeRevealLayout;
import smartdata.com.elock.utils.ViewBinderHelper;

/**
 * This Adapter is for list of keyFob
 * we will display key fob name which is edit able (on click of edit button it will show popup)
 *
 */

public class KeyFobAdapter extends RecyclerView.Adapter {

    private ArrayList<KeyFob> mDataSet;
    private KeyFobUpdateCallback callback;
    private LayoutInflater mInflater;
    /**
     * One helper serves the whole adapter; every key it receives is a position string from
     * onBindViewHolder.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Context context;
    /**
     * Not used for display; it is passed unchanged to every edit popup.
     */
    private String deviceMac;

    public KeyFobAdapter(Context context, String deviceMac, ArrayList<KeyFob> keyFobArrayList, KeyFobUpdateCallback callback) {
        this.context = context;
        this.mDataSet = keyFobArrayList;
        this.deviceMac = deviceMac;
        mInflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Create a new ViewHolder
        View v = mInflater.inflate(R.layout.key_fob_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Set the data for each view holder based on position
        ViewHolder viewHolder = (ViewHolder) holder;

        // Out-of-range positions or a null list skip binding and leave the recycled row's old
        // content. getItemCount dereferences mDataSet without this check.
        if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
            // The key is the row position, not an id of the fob, so removing a row shifts the key
            // that later fobs are bound under.
            binderHelper.bind(viewHolder.swipeLayout, String.valueOf(position));
            viewHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private SwipeRevealLayout swipeLayout;
        private TextView nameTv;
        private View deleteLayout;
        private LinearLayout editLl;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            editLl = (LinearLayout) itemView.findViewById(R.id.edit_ll);
        }

        public void bind(final int position) {
            KeyFob keyFob = mDataSet.get(position);
            try {
                // Names are stored URL-encoded, so "Front%20Gate" shows as "Front Gate" and a '+'
                // also becomes a space. A malformed escape throws IllegalArgumentException, which
                // this catch does not handle.
                nameTv.setText(URLDecoder.decode(keyFob.name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The edit listener reads the position back from this tag instead of the captured
            // parameter; both hold the same bind-time value.
            editLl.setTag(position);
            deleteLayout.setOnClickListener(view -> {
                // The row is closed before the callback runs, so its swipe state is reset whatever
                // the callback then does with the list.
                swipeLayout.close(true);
                callback.onItemDelete(position);
            });

            editLl.setOnClickListener(view -> {
                int taggedPosition = Integer.parseInt(view.getTag().toString());
                openKeyFobEditPopup(taggedPosition);
            });
        }
    }

    /**
     * The local model gets the name encoded, as bind decodes it, and the whole list is redrawn.
     * The callback receives updatedName exactly as the popup returned it.
     */
    private void openKeyFobEditPopup(int position) {
        // The popup gets the position and the fob itself. The position it reports back as
        // editedPosition is the one used both for the list update and for the outer callback.
        KeyFobEditPopup popup =
                new KeyFobEditPopup(context, position, deviceMac, mDataSet.get(position), (editedPosition, updatedName) -> {
                    mDataSet.get(editedPosition).name = updatedName;
                    // A full redraw rather than a single-item change, so every visible row is
                    // bound again and its name re-decoded.
                    notifyDataSetChanged();
                    callback.updateKeyFobName(editedPosition, updatedName);
                });
        popup.show();
    }

    public interface KeyFobEditCallback {
        void saveItemName(int position, String keyFobName);
    }
}
