/*
 * Builds the two pages shown for one lock inside a list row. Page 0 is a status view: its ring
 * colour and lock icon come from the connection and lock state, with a help label, proximity icon
 * and battery icon. Page 1 is a settings menu, where the access and history entries are hidden for
 * the plain user type. Every click goes to LockListCallback with the lock's list position from
 * construction, not the page index. Pages are inflated fresh in instantiateItem and removed in
 * destroyItem, so each page object is its root view.
 */
package smartdata.com.elock.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.LockListCallback;
import smartdata.com.elock.utils.Constants;

public class LockItemPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private LockListCallback callback;
    /**
     * The row index in the outer lock list, sent back with every callback; it is separate from the
     * page position passed to instantiateItem.
     */
    private int itemPosition;
    /**
     * The model is read only while a page is inflated, so later changes show only when the page is
     * instantiated again.
     */
    private LockInfoModelRecent lockObject;

    LockItemPagerAdapter(Context context, int position, LockInfoModelRecent lockInfoModelRecent,
                         LockListCallback callback) {
        this.context = context;
        this.itemPosition = position;
        this.lockObject = lockInfoModelRecent;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at two pages: status and settings.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is identified by its own root view, which is the object instantiateItem
        // returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            if (position == 0) {
                // Inflated with a null parent, so root layout params from the XML are not resolved
                // against the container, unlike the settings page.
                view = inflater.inflate(R.layout.pager_lock, null, false);
                TextView textViewName = (TextView) view.findViewById(R.id.name);
                TextView textViewHelpText = (TextView) view.findViewById(R.id.textViewHelpText);
                ImageView imageViewLockState = (ImageView) view.findViewById(R.id.img_lock_close);
                ImageView imageViewBatteryStatus = (ImageView) view.findViewById(R.id.img_battery);
                ImageView imageViewProximity = (ImageView) view.findViewById(R.id.proximity_iv);
                LinearLayout lockContainer = (LinearLayout) view.findViewById(R.id.circle_container);

                textViewName.setText(lockObject.getDeviceName());

                // Connection state sets the base ring, icon visibility and help text. Any other
                // state, such as connecting, matches no case and leaves the layout defaults.
                switch (lockObject.getLockConnectionState()) {
                    case Constants.BLEConstants.STATE_DISCONNECTED:
                        lockContainer.setBackgroundResource(R.drawable.ring_red);
                        imageViewLockState.setVisibility(View.GONE);
                        imageViewBatteryStatus.setVisibility(View.GONE);
                        manageHelpLabel(context.getResources().getString(R.string.press_lock),
                                context.getResources().getColor(R.color.red_color), textViewHelpText);
                        break;

                    case Constants.BLEConstants.STATE_CONNECTED:
                        lockContainer.setBackgroundResource(R.drawable.ring_green);
                        imageViewBatteryStatus.setVisibility(View.VISIBLE);
                        imageViewLockState.setVisibility(View.VISIBLE);
                        manageHelpLabel(context.getResources().getString(R.string.press_green_circle_open_lock),
                                context.getResources().getColor(R.color.toggle_color), textViewHelpText);
                        break;
                }

                // Runs after the connection switch and can override its ring. State 1 forces green
                // with the locked icon. State 2 starts the open/close animation and leaves the
                // ring alone. State 3 forces blue with the unlocked icon, and any other value
                // keeps the connection result.
                switch (lockObject.getLockState()) {
                    case 1:
                        lockContainer.setBackgroundResource(R.drawable.ring_green);
                        imageViewLockState.setBackgroundResource(R.mipmap.locked_lock);
                        imageViewLockState.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setAnimation(imageViewLockState);
                        break;
                    case 3:
                        lockContainer.setBackgroundResource(R.drawable.ring_blue);
                        imageViewLockState.setVisibility(View.VISIBLE);
                        imageViewLockState.setBackgroundResource(R.mipmap.unlocked_lock);
                        break;
                }
                // Must run after the connection switch so that any label it picks replaces the
                // connection help text.
                changeLabelText(textViewHelpText);

                View dividerView = view.findViewById(R.id.proximity_divider);
                // The divider starts hidden and is shown only when proximity is on and the lock is
                // connected.
                dividerView.setVisibility(View.GONE);

                // Both branches show the battery only when connected; a disconnected lock keeps
                // the battery hidden, as set by the connection switch.
                if (lockObject.isProximityOn()) {
                    imageViewProximity.setVisibility(View.VISIBLE);
                    if (lockObject.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                        imageViewBatteryStatus.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageViewProximity.setVisibility(View.GONE);
                    if (lockObject.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                        imageViewBatteryStatus.setVisibility(View.VISIBLE);
                    }
                }
                // The battery image is set whether or not the icon is visible.
                displayBatteryLevel(imageViewBatteryStatus);

                // Only the ring area reports a lock click.
                lockContainer.setOnClickListener(v -> {
                    callback.onLockClick(itemPosition);
                });

            } else  {
                // Inflated against the container with attachToRoot false, because addView below
                // attaches it.
                view = inflater.inflate(R.layout.pager_lock_setting, container, false);
                LinearLayout accessDetails = (LinearLayout) view.findViewById(R.id.layout1);
                LinearLayout history = (LinearLayout) view.findViewById(R.id.layout2);
                LinearLayout lockSetting = (LinearLayout) view.findViewById(R.id.layout3);

                // Compared ignoring case; the lock setting entry stays visible for every user
                // type.
                if (lockObject.getUserType().equalsIgnoreCase(context.getResources().getString(R.string.user))) {
                    accessDetails.setVisibility(View.GONE);
                    history.setVisibility(View.GONE);
                } else {
                    accessDetails.setVisibility(View.VISIBLE);
                    history.setVisibility(View.VISIBLE);
                }
                accessDetails.setOnClickListener(v -> callback.onAccessClick(itemPosition));

                history.setOnClickListener(v -> callback.onHistoryClick(itemPosition));

                lockSetting.setOnClickListener(v -> callback.onLockSettingClick(itemPosition));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The view must be attached here; destroyItem removes this same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Non-admin user types, compared ignoring case, get a label from the first rule below that
     * matches. Admins get a label only when proximity is on. When no rule sets text, the help text
     * from the connection switch stays.
     */
    private void changeLabelText(TextView textViewHelpText) {
        if (!lockObject.getUserType().equalsIgnoreCase(context.getString(R.string.admin))) {
            String textViewHelpLabel;
            int textColor;
            boolean isViewVisible = true;

            // Checked in order: a no-network state shows in red, then any state containing "Time"
            // in grey, then a limited usage count, else the unlimited-usage text.
            if (lockObject.getState().equals(context.getString(R.string.no_network))) {
                textViewHelpLabel = lockObject.getState();
                textColor = context.getResources().getColor(R.color.red_color);
            } else if (lockObject.getState().contains("Time")) {
                textViewHelpLabel = lockObject.getState();
                textColor = context.getResources().getColor(R.color.grey_text);
            } else if (lockObject.getUsage() != MainActivity.DEFAULT_PICKED_USAGE) {
                if (lockObject.getUsedCount() < lockObject.getUsage()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(context.getString(R.string.usage_)).append(" ").append(lockObject.getUsedCount())
                            .append(" ").append(context.getString(R.string.out_of)).append(" ").append(lockObject.getUsage());
                    textViewHelpLabel = sb.toString();
                    textColor = context.getResources().getColor(R.color.grey_text);
                    // Usage count is not shown while the lock is not connected
                    switch (lockObject.getLockConnectionState()) {
                        case Constants.BLEConstants.STATE_DISCONNECTED:
                        case Constants.BLEConstants.STATE_CONNECTING:
                            isViewVisible = false;
                            break;
                    }
                } else {
                    textViewHelpLabel = context.getString(R.string.usage_expired);
                    textColor = context.getResources().getColor(R.color.red_color);
                }
            } else {
                textViewHelpLabel = context.getString(R.string.uasage_unlimited);
                textColor = context.getResources().getColor(R.color.grey_text);
            }

            // Only the limited-usage case can clear this flag, so the expired, unlimited,
            // no-network and time labels are applied in any connection state.
            if (isViewVisible) {
                textViewHelpText.setText(textViewHelpLabel);
                textViewHelpText.setTextColor(textColor);
            }
        } else if (lockObject.isProximityOn()) {
            // Single-use proximity shows used in grey once consumed, otherwise single in dark
            // blue.
            if (!lockObject.isProximityAlwaysOn()) {
                String textViewHelpLabel;
                int textColor;
                if (lockObject.isSingleUseUsed()) {
                    textViewHelpLabel = context.getString(R.string.used);
                    textColor = context.getResources().getColor(R.color.grey_text);
                } else {
                    textViewHelpLabel = context.getString(R.string.single);
                    textColor = context.getResources().getColor(R.color.app_dark_blue);
                }
                textViewHelpText.setText(textViewHelpLabel);
                textViewHelpText.setTextColor(textColor);

            } else if (lockObject.isProximityAlwaysOn()) {
                // Always-on proximity shows the press-lock text, in the toggle colour when
                // connected and red otherwise.
                textViewHelpText.setText(context.getString(R.string.press_lock));
                if (lockObject.getLockConnectionState() == Constants.BLEConstants.STATE_CONNECTED) {
                    textViewHelpText.setTextColor(context.getResources().getColor(R.color.toggle_color));
                } else {
                    textViewHelpText.setTextColor(context.getResources().getColor(R.color.red_color));
                }
            }
        }

        // Runs last for every user type, so an open lock's text overrides everything above while
        // keeping the colour chosen earlier.
        if (lockObject.getLockState() == 3) {
            textViewHelpText.setText(context.getString(R.string.lock_is_open));
        }
    }

    // Battery status 1..4 map to decreasing levels; any other value shows a full battery
    private void displayBatteryLevel(ImageView imageView) {
        switch (lockObject.getBattery_status()) {
            case 1:
                imageView.setImageResource(R.mipmap.batt_80);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.batt_60);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.batt_40);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.batt_20);
                break;
            default:
                imageView.setImageResource(R.mipmap.batt_100);
                break;

        }
    }

    /**
     * The animation is installed as the background, then cast back and started, so the resource
     * must be an animation list. Visibility is not changed here, so a disconnected lock keeps the
     * icon hidden.
     */
    private void setAnimation(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.lock_close_open_animation);
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        drawable.start();
    }

    private void manageHelpLabel(String lockStatus, int color, TextView textView) {
        textView.setTextColor(color);
        textView.setText(lockStatus);
    }
}
