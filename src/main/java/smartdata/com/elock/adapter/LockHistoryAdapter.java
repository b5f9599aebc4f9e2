/*
 * Shows lock event history rows, each with the decoded user type, an icon and short label for the
 * event, and the date. A row with a latitude can be tapped to ask the host to show that entry on a
 * map. The constructor prunes the passed list in place before any binding: it drops a lock-open
 * entry when the next entry has the same user type. Callers that hold the same list see it shrink.
 * getList returns that pruned list, whose indices match the positions passed to
 * DisplayMarkerOnMap.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockHistory;
import smartdata.com.elock.interfaces.DisplayMarkerOnMap;

/**
 * This Adapter is for lock Event history
 */

public class LockHistoryAdapter extends RecyclerView.Adapter<LockHistoryAdapter.MyViewHolder> {

    private List<LockHistory> list;
    private Context context;
    private DisplayMarkerOnMap displayMarkerOnMap;

    public LockHistoryAdapter(Context context, List<LockHistory> lockHistoryList, DisplayMarkerOnMap displayMarkerOnMap) {
        this.list = lockHistoryList;
        this.context = context;
        this.displayMarkerOnMap = displayMarkerOnMap;
        // Trace with user types [A, A, B] and events [open, close, open]. At i=0, A equals A and
        // the event is open, so item 0 is removed and i drops to -1. The next pass checks the new
        // item 0 (A, close) against B and finds no match. At the last index get(i + 1) throws
        // IndexOutOfBoundsException, which is caught and printed, ending the scan. A null user
        // type would throw NullPointerException, which is not caught.
        for (int i = 0; i < list.size(); i++) {
            try {
                if (list.get(i).getUser_type().equals(list.get(i + 1).getUser_type())) {
                    if (list.get(i).getEvent().equals(context.getString(R.string.lock_open))) {
                        // The next entry moves into slot i, so it is checked next.
                        list.remove(i--);
                        // This runs inside the constructor, before the adapter is set on any
                        // RecyclerView, so no observer is registered to receive it.
                        notifyDataSetChanged();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public LockHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_history, parent, false);
        return new LockHistoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LockHistoryAdapter.MyViewHolder holder, int position) {
        try {
            // The user type is stored URL-encoded and decoded here for display.
            holder.textViewUserType.setText(URLDecoder.decode(list.get(position).getUser_type(), "UTF-8"));
            StringBuilder event = new StringBuilder();
            // setLockImage sets the icon and returns the label. An open-with-code event, for
            // example, gets the code icon and the open label, then two spaces and the formatted
            // date.
            event.append(setLockImage(holder.imgLockImage, list.get(position).getEvent())).append("  ")
                    .append(getFormattedDate(list.get(position).getDate()));
            holder.textViewEvent.setText(event.toString());

            // An empty latitude hides the location container and clears the click listener, so a
            // recycled row keeps no stale handler. A null latitude throws here and is swallowed by
            // the catch below, leaving the row partly bound.
            if (list.get(position).getLatitude().length() > 0) {
                holder.containerMain.setVisibility(View.VISIBLE);

                holder.outerContainer.setOnClickListener(view -> {
                    // Latitude was non-empty at bind time, so this toast branch is reached only if
                    // the entry's latitude became null after binding.
                    if (list.get(position).getLatitude() != null) {
                        displayMarkerOnMap.notifyTheStatus(position, true);
                    } else {
                        Toast.makeText(context, "Location not available!", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                holder.containerMain.setVisibility(View.INVISIBLE);
                holder.outerContainer.setOnClickListener(null);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getFormattedDate(String date) {
        // Parsing and formatting use the same pattern, with two spaces between date and time, so
        // matching input comes back in the same form. If parsing fails, myDate stays null and
        // format throws, which the catch in onBindViewHolder absorbs.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
        return timeFormat.format(myDate);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewUserType;
        private TextView textViewEvent;
        private LinearLayout containerMain;
        private RelativeLayout outerContainer;
        private ImageView imgLockImage;

        MyViewHolder(View view) {
            super(view);
            this.textViewUserType = (TextView) itemView.findViewById(R.id.userName);
            this.textViewEvent = (TextView) itemView.findViewById(R.id.event);
            this.containerMain = (LinearLayout) itemView.findViewById(R.id.main_container);
            this.outerContainer = (RelativeLayout) itemView.findViewById(R.id.outer_container);
            this.imgLockImage = (ImageView) itemView.findViewById(R.id.lock_image);
        }
    }

    /**
     * Compares the event with string resources in order, and the first match wins. A plain
     * lock-open and a key-fob open both get the green unlocked icon. Any event not listed gets the
     * red locked icon and the unknown label.
     */
    private String setLockImage(ImageView imgLockImage, String event) {
        // Visibility is reset on every call because the ImageView may come from a recycled row.
        imgLockImage.setVisibility(View.VISIBLE);
        if (event.equals(context.getString(R.string.open_with_code))) {
            imgLockImage.setImageResource(R.mipmap.lock_code);
            return context.getString(R.string.open);
        } else if (event.equals(context.getString(R.string.lock_open))) {
            imgLockImage.setImageResource(R.mipmap.lock_unlock_green);
            return context.getString(R.string.open);
        } else if (event.equals(context.getString(R.string.lock_event_close)) || event.equals(context.getString(R.string.lock_close)) ||
                event.equals(context.getString(R.string.lock_close_shackle)) || event.equals(context.getString(R.string.auto_close))) {
            imgLockImage.setImageResource(R.mipmap.lock_lock_red);
            return context.getString(R.string.close);
        } else if (event.equals(context.getString(R.string.wrong_secret_code))) {
            imgLockImage.setImageResource(R.mipmap.lock_bad_code);
            return context.getString(R.string.bad_code);
        } else if (event.equals(context.getString(R.string.open_with_keyfob))) {
            imgLockImage.setImageResource(R.mipmap.lock_unlock_green);
            return context.getString(R.string.key_fob);
        }else if (event.equals(context.getString(R.string.bad_key_fob))) {
            imgLockImage.setImageResource(R.mipmap.lock_bad_code);
            return context.getString(R.string.unknown_key_fob);
        }
        else {
            imgLockImage.setImageResource(R.mipmap.lock_lock_red);
            return context.getString(R.string.unknown);
        }
    }

    /**
     * Returns the adapter's own list after the constructor's pruning, not a copy.
     */
    public List<LockHistory> getList() {
        return list;
    }
}
