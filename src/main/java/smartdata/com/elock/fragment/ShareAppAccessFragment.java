/*
 * Lets the user create a shared access code for one lock, made of a name, a usage count or
 * unlimited use, and an optional start and expiry window shown in a chosen time zone. onCreateView
 * reads the lock index, looks up the views, sets defaults and wires the listeners. The usage,
 * date, time and time-zone dialogs then write the picked values into fields and labels. Pressing
 * done runs validateValues, which sends a random share code through ShareAppAccessPresenter. Its
 * success callback asks for a deep link for that same code, builds a share message, hands it to
 * MainActivity and closes the fragment.
 */
package smartdata.com.elock.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.ble.Tools;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.DeepLinkResponse;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.presenters.ShareAppAccessPresenter;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class ShareAppAccessFragment extends AppFragment implements View.OnClickListener, ServiceRedirection {
    private Context context;
    private EditText nameEt;
    private TextView usageValueTv, doneTv, effectiveDateTv, expiryDateTv, timeZoneTv,sharedCodeTv;
    /**
     * pickedUsage 0 means no usage has been chosen yet; once chosen it is the 1-based position in
     * usagePickerValues. lockIndex comes from the fragment arguments and selects the lock for the
     * request and for the shared-codes page.
     */
    private int pickedUsage = 0,lockIndex=0;
    /**
     * Generated in validateValues and kept here because the deep-link request sent after the save
     * response must use the same code.
     */
    private String sharingCode;
    private Date effectiveDate, expiryDate;
    /**
     * Set by onClick before a date dialog opens, so setExpiryDetail knows whether the picked value
     * is the effective date or the expiry date.
     */
    private boolean isPickingEffectiveDate = false;
    /**
     * Its time zone follows the picked zone, and setTimeZonePicker reads its current time to
     * compute each zone's UTC offset.
     */
    private Calendar pickedCalendar;
    private ProgressDialog progressDialog = null;
    private String[] usagePickerValues = {"Single", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10"};
    private SwitchCompat unlimitedSwitch, expirySwitch;
    private LinearLayout backLl, usageLl, expiryDateLl, effectiveDateLl;
    private LinearLayout timezoneLl;
    /**
     * Accepts an insertion only if every inserted character is an ASCII letter, digit or space.
     * Returning "" drops the whole inserted chunk, so pasting "ab-c" inserts nothing. Returning
     * null keeps the input unchanged.
     */
    private InputFilter filterWithSpace = (source, start, end, dest, dstart, dend) -> {
        Pattern ps = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*");
        for (int i = start; i < end; i++) {
            if (!ps.matcher(String.valueOf(source.charAt(i))).matches()) {
                return "";
            }
        }
        return null;
    };
    /**
     * Holds one TimeZone per available ID, in the same order as the picker entries, so a picker
     * value is used directly as an index here.
     */
    private List<TimeZone> comboDropDownItem;
    private NumberPicker tZPicker;
    private TimeZone pickedTZ;
    /**
     * -1 means no zone has been chosen yet, which makes setTimeZonePicker preselect the zone whose
     * ID matches Constants.TIMEZONE.
     */
    private int selectedTimezone=-1;
    /**
     * These become true only after the user picks a date, so setTimeZoneValue reformats only
     * labels that already show a real date and leaves the placeholder text in place.
     */
    private boolean effectiveDateInit=false,expiryDateInit=false;
    private RelativeLayout progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode is set for this screen and switched back to resize mode in onDestroy.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = inflater.inflate(R.layout.fragment_share_app_access, container, false);
        // The calls run in this order because bindData and setViewListeners use the views found by
        // initViews, and setArgs needs the arguments before any request is built.
        setArgs();
        initViews(view);
        bindData();
        setViewListeners();
        return view;
    }

    private void setArgs() {
        lockIndex=getArguments().getInt("lockIndex");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                validateValues();
                break;
            case R.id.expiry_date_tv:
                isPickingEffectiveDate=false;
                showDatePickerDialog(expiryDate);
                break;
            case R.id.effective_date_tv:
                isPickingEffectiveDate=true;
                showDatePickerDialog(effectiveDate);
                break;
            case R.id.usage_value_tv:
                showUsagePickerDialog();
                break;
            case R.id.shared_codes_tv:
                openSharedAccessCodePage();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the lock index from the arguments again and passes the lock that getLock returns for
     * it to sendSleepLock. The back button runs this before closing the fragment.
     */
    public void sleepLock(){
        int lockIndex = getArguments().getInt("lockIndex");
        sendSleepLock(context,getLock(context,lockIndex));
    }

    private void openSharedAccessCodePage() {
        ((MainActivity)context).openSharedAccessCodePage(lockIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews(View view) {
        backLl = view.findViewById(R.id.back_ll);
        nameEt = view.findViewById(R.id.name_et);
        doneTv = view.findViewById(R.id.done);
        usageValueTv = view.findViewById(R.id.usage_value_tv);
        effectiveDateTv = view.findViewById(R.id.effective_date_tv);
        expiryDateTv = view.findViewById(R.id.expiry_date_tv);
        sharedCodeTv = view.findViewById(R.id.shared_codes_tv);
        timeZoneTv = view.findViewById(R.id.time_zone_value_tv);
        unlimitedSwitch = view.findViewById(R.id.unlimited_switch);
        expirySwitch = view.findViewById(R.id.expiry_switch);
        usageLl = view.findViewById(R.id.usage_ll);
        expiryDateLl = view.findViewById(R.id.expiry_date_ll);
        effectiveDateLl = view.findViewById(R.id.effective_date_ll);
        timezoneLl = view.findViewById(R.id.time_zone_ll);
        progressBar = view.findViewById(R.id.progress_bar);

        // Created with a message and set non-cancelable here. The request flow below shows
        // progressBar instead.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_setting_message));
    }

    private void bindData() {
        // On first creation pickedUsage is 0, so it is set to the app default and the label shows
        // the "set usage" placeholder. validateValues later checks that placeholder text to tell
        // whether the user picked a usage.
        if ((pickedUsage == 0)) {
            pickedUsage= MainActivity.DEFAULT_PICKED_USAGE;
            usageValueTv.setText(getString(R.string.set_uasage_for_user));
        } else {
            usageValueTv.setText(usagePickerValues[pickedUsage - 1]);
        }
        // The date rows are made INVISIBLE rather than GONE, so they keep their space in the
        // layout while expiry is off.
        if (expirySwitch.isChecked()) {
            effectiveDateLl.setVisibility(View.VISIBLE);
            expiryDateLl.setVisibility(View.VISIBLE);
            timezoneLl.setVisibility(View.VISIBLE);
        } else {
            effectiveDateLl.setVisibility(View.INVISIBLE);
            expiryDateLl.setVisibility(View.INVISIBLE);
            timezoneLl.setVisibility(View.INVISIBLE);
        }
        if (unlimitedSwitch.isChecked()) {
            usageLl.setVisibility(View.GONE);
        } else {
            usageLl.setVisibility(View.VISIBLE);
        }
        // Both dates start at the creation time. They are sent as start_date and end_date even
        // when expiry is off.
        effectiveDate = new Date();
        expiryDate = new Date();
        // Must be set before setTimeZonePicker, which reads this calendar's time and sets its
        // zone.
        pickedCalendar = Calendar.getInstance();

        setTimeZonePicker();
    }

    private void setViewListeners() {
        backLl.setOnClickListener(view -> {
            sleepLock();
            finishFragment(context, this);
        });
        doneTv.setOnClickListener(this);
        usageValueTv.setOnClickListener(this);
        effectiveDateTv.setOnClickListener(this);
        expiryDateTv.setOnClickListener(this);
        sharedCodeTv.setOnClickListener(this);

        // The character filter runs together with a limit of 30 characters on the name.
        nameEt.setFilters(new InputFilter[]{filterWithSpace, new InputFilter.LengthFilter(30)});
        unlimitedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                usageLl.setVisibility(View.GONE);
            } else {
                usageLl.setVisibility(View.VISIBLE);
            }
        });

        expirySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                effectiveDateLl.setVisibility(View.VISIBLE);
                expiryDateLl.setVisibility(View.VISIBLE);
                timezoneLl.setVisibility(View.VISIBLE);
            } else {
                effectiveDateLl.setVisibility(View.INVISIBLE);
                expiryDateLl.setVisibility(View.INVISIBLE);
                timezoneLl.setVisibility(View.INVISIBLE);
            }
        });

        timeZoneTv.setOnClickListener(v -> showTimeZonePickerDialog());
    }

    /**
     * Rebuilds the picker every time it opens, so the offsets are recomputed for pickedCalendar's
     * current time. Building it also applies the picker's current value through setTimeZoneValue
     * before OK is pressed. OK applies the value again, and any error thrown there is only
     * printed.
     */
    public void showTimeZonePickerDialog() {
        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(context);
        setTimeZonePicker();
        alertdialogBuilder.setView(tZPicker);
        alertdialogBuilder.setTitle(getString(R.string.select_time_zone));
        alertdialogBuilder.setPositiveButton(getString(R.string.ok).toUpperCase(),
                (dialog, which) -> {
                    try {
                        setTimeZoneValue();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
        alertdialogBuilder.setNegativeButton(getString(R.string.cancel).toUpperCase(),
                (dialog, which) -> {
                });

        AlertDialog alertDialog = alertdialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the picker index, maps it through comboDropDownItem and updates the label and
     * pickedCalendar. Already-picked dates are reformatted in the new zone. The stored Date
     * instants do not change, only how they are shown.
     */
    private void setTimeZoneValue() {
        selectedTimezone = tZPicker.getValue();
        pickedTZ = comboDropDownItem.get(selectedTimezone);
        timeZoneTv.setText(pickedTZ.getID().replaceAll("_", " "));
        pickedCalendar.setTimeZone(pickedTZ);
        if (effectiveDateInit && effectiveDate !=null){
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
            formatter.setTimeZone(pickedTZ);
            effectiveDateTv.setText(formatter.format(effectiveDate.getTime()));
        }
        if (expiryDateInit&& expiryDate !=null){
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
            formatter.setTimeZone(pickedTZ);
            expiryDateTv.setText(formatter.format(expiryDate.getTime()));
        }
    }

    private void setTimeZonePicker() {
        comboDropDownItem = new ArrayList<>();

        // The ID array, the TimeZone list and spinnerItems share their indexes, which lets a
        // picker value map straight back to a TimeZone.
        String[] availableIDs = TimeZone.getAvailableIDs();
        String[] spinnerItems = new String[availableIDs.length];

        for (String id : availableIDs) {
            comboDropDownItem.add(TimeZone.getTimeZone(id));
        }

        for (int i = 0; i < comboDropDownItem.size(); i++) {
            TimeZone tz = comboDropDownItem.get(i);
            String id = tz.getID();
            // The offset is taken at pickedCalendar's instant, so daylight saving at that moment
            // is included.
            int offsetMilliSec = tz.getOffset(pickedCalendar.getTimeInMillis());
            // The absolute value is split into hours and minutes and the sign is added separately.
            // For example, -12600000 ms gives 210 minutes, hour 3 and minute 30, which is shown as
            // "UTC-03:30".
            int offsetMinute = Math.abs(offsetMilliSec) / (1000 * 60);
            int hour = offsetMinute / 60;
            int minute = offsetMinute % 60;

            String sign = "+";//add "+" as default
            if (offsetMilliSec < 0) {
                //get "-" if negative offset
                sign = "-";
            }
            // Underscores in the ID are replaced with spaces, the same way setTimeZoneValue
            // formats the label.
            spinnerItems[i] = String.format(
                    "%s (UTC%s%02d:%02d)", id, sign, hour, minute
            ).replaceAll("_", " ");
        }

        tZPicker = new NumberPicker(context);
        tZPicker.setMinValue(0);
        // Displayed values are set before the max value, and the max is length minus 1 because the
        // picker range is 0-based.
        tZPicker.setDisplayedValues(spinnerItems);
        tZPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tZPicker.setMaxValue(spinnerItems.length - 1);

        // When no zone is chosen yet, this selects the entry matching Constants.TIMEZONE.
        // Otherwise the earlier choice is restored.
        for (int i = 0; i < comboDropDownItem.size(); i++) {
            if ((selectedTimezone ==-1)&& comboDropDownItem.get(i).getID().equals(Constants.TIMEZONE.getID())) {
                tZPicker.setValue(i);
                selectedTimezone =i;
            } else {
                tZPicker.setValue(selectedTimezone);
            }
        }
        // Applies the selection right away, which sets pickedTZ and pickedCalendar's zone when the
        // screen is first built.
        setTimeZoneValue();
    }

    private void validateValues() {
        // The current time and both picked dates have their seconds set to 0 before the date
        // checks below.
        Date currentDate = setDateSecondToZero(new Date());
        effectiveDate = setDateSecondToZero(effectiveDate);
        expiryDate = setDateSecondToZero(expiryDate);
        // Unlimited use, or no usage picked, sends the app default. Otherwise the picked 1-based
        // count is sent.
        int usage = (unlimitedSwitch.isChecked() ||
                usageValueTv.getText().toString().equals(getString(R.string.set_uasage_for_user))) ?
                MainActivity.DEFAULT_PICKED_USAGE : pickedUsage;
        // Only the first failed check shows its message. The name must be non-empty, a usage must
        // be picked unless unlimited, and with expiry on both dates must be set. The expiry must
        // also be strictly later than both now and the effective date.
        if ((nameEt.getText().length() == 0)) {
            showDialog(getString(R.string.enter_code_name), null, null);
        }
        else if ((!unlimitedSwitch.isChecked() && usageValueTv.getText().toString().equals(getString(R.string.set_uasage_for_user)))) {
            showDialog(getString(R.string.select_usage), null, null);
        }
        else if (expirySwitch.isChecked() && effectiveDateTv.getText().toString().equals(getString(R.string.set_effective_date))) {
            showDialog(getString(R.string.select_effective_date), null, null);
        }else if (expirySwitch.isChecked() && expiryDateTv.getText().toString().equals(getString(R.string.set_expiration_date))) {
            showDialog(getString(R.string.select_expiry_date), null, null);
        }else if (expirySwitch.isChecked() && (expiryDate.before(currentDate) || expiryDate.equals(currentDate))) {
            showDialog(getString(R.string.error_past_expiry_date), null, null);
        } else if (expirySwitch.isChecked() && (expiryDate.before(effectiveDate) || expiryDate.equals(effectiveDate))) {
            showDialog(getString(R.string.error_expiry_date_before_effective_date), null, null);
        } else {
            // The code is stored in the field so the deep-link request after a successful save
            // uses the same value.
            sharingCode = Tools.getRandomString();
            // Dates are sent in Constants.TIMEZONE, not the picked zone. The Z pattern adds a
            // numeric offset such as +0530.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            formatter.setTimeZone(Constants.TIMEZONE);
            HashMap<String,Object> inputMap=new HashMap<>();
            inputMap.put("user_id",Utility.getUserId(context));
            inputMap.put("device",getLock(context,lockIndex).getDevice());
            inputMap.put("shareCode",sharingCode);
            inputMap.put("usage",usage);
            inputMap.put("userName",nameEt.getText().toString().trim());
            inputMap.put("isExpirable",expirySwitch.isChecked());
            inputMap.put("start_date",formatter.format(effectiveDate));
            inputMap.put("end_date",formatter.format(expiryDate));
            if (AppDecisionConfig.log) {
                // the share code grants access to the lock, so it is masked in the log
                HashMap<String,Object> logMap=new HashMap<>(inputMap);
                logMap.put("shareCode","***");
                Log.e("ShareApp", "Input Json: " + Utility.getGson().toJson(logMap));
            }
            // The progress bar stays visible until a callback below hides it or the flow finishes.
            progressBar.setVisibility(View.VISIBLE);
            new ShareAppAccessPresenter(context,this).saveSharedDevice(inputMap);
        }
    }

    /**
     * Only the SECOND field is cleared, using the default-zone calendar. Other fields, including
     * milliseconds, are kept.
     */
    private Date setDateSecondToZero(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Called after the deep link is returned. Dates are formatted in pickedTZ with the full zone
     * name, and usage is shown as "Unlimited" or the picked count. Dates appear only when expiry
     * is on.
     */
    private void shareDeviceData(String deeplink) {
        Object unlimitedText = "Unlimited";
        String shareableMessage;
        if (expirySwitch.isChecked()) {
            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm zzzz yyyy", Locale.getDefault());
            formatter.setTimeZone(pickedTZ);
            String effectiveDateText = formatter.format(effectiveDate);
            String expiryDateText = formatter.format(expiryDate);
            shareableMessage = "Hello, my MoKoo Software Code: \n" + deeplink +
                    "\nUsage: " + ((unlimitedSwitch.isChecked()) ? unlimitedText : pickedUsage) +
                    "\nStart date: " + effectiveDateText + "\nEnd date: " + expiryDateText;
        } else
            shareableMessage = "Hello, my MoKoo Software Code: \n" + deeplink +
                    "\nUsage: " + ((unlimitedSwitch.isChecked()) ? unlimitedText : pickedUsage);
        if (AppDecisionConfig.log) {
            Log.e("Share", "Message: " + shareableMessage);
        }
        shareCodeAccess(shareableMessage);
    }

    private void shareCodeAccess(String shareableMessage) {
        ((MainActivity) context).shareComboCode(shareableMessage);
    }

    private void showDatePickerDialog(Date date) {
        // The picked day and time are read in pickedTZ, the zone the label is formatted in.
        final Calendar c = Calendar.getInstance(pickedTZ);
        // The date dialog opens at the stored date. After a day is chosen, the same calendar goes
        // to the time dialog, so the time fields are kept until they are overwritten there.
        c.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(context,
                (view, year, monthOfYear, dayOfMonth) -> {
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    showTimePickerDialog(c);
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showTimePickerDialog(Calendar tempCalendar) {
        // Uses 24-hour mode and starts at the calendar's current hour and minute. Confirming sets
        // those fields and passes the calendar on.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                (tp, hr, mn) -> {
                    tempCalendar.set(Calendar.HOUR_OF_DAY, hr);
                    tempCalendar.set(Calendar.MINUTE, mn);
                    setExpiryDetail(tempCalendar);
                }, tempCalendar.get(Calendar.HOUR_OF_DAY), tempCalendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Stores the instant in the date chosen by isPickingEffectiveDate, marks it as initialized and
     * shows it in pickedTZ.
     */
    private void setExpiryDetail(Calendar tempCalendar){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
        formatter.setTimeZone(pickedTZ);
        if (isPickingEffectiveDate){
            effectiveDate = tempCalendar.getTime();
            effectiveDateInit =true;
            effectiveDateTv.setText(formatter.format(tempCalendar.getTime()));
        }else{
            expiryDate = tempCalendar.getTime();
            expiryDateInit =true;
            expiryDateTv.setText(formatter.format(tempCalendar.getTime()));
        }

    }
    private void showUsagePickerDialog() {
        // The picker range 1 to 10 matches usagePickerValues, so a value v is shown as entry v-1.
        // For example, value 3 shows "x3" and is sent as usage 3.
        final NumberPicker np = new NumberPicker(context);
        np.setMinValue(1);
        np.setDisplayedValues(usagePickerValues);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setMaxValue(usagePickerValues.length);
        np.setValue(pickedUsage);
        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(context);
        alertdialogBuilder.setView(np);
        alertdialogBuilder.setTitle("Select Usage");
        alertdialogBuilder.setPositiveButton("OK",
                (dialog, which) -> {
                    pickedUsage = np.getValue();
                    usageValueTv.setText(usagePickerValues[pickedUsage - 1]);
                    if (pickedUsage != 1)
                        usageValueTv.append("    ");
                });
        alertdialogBuilder.setNegativeButton("CANCEL",
                (dialog, which) -> {

                });

        AlertDialog alertDialog = alertdialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a message with an OK button. A Cancel button is added only when cancelListener is
     * non-null.
     */
    void showDialog(String message, DialogInterface.OnClickListener OkListener,
                    DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", OkListener);
        if (cancelListener != null) {
            builder.setNegativeButton("Cancel", null);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onSuccessRedirection(Response response, int requestCode) {
        // 110: shared device saved, 127: deep link received
        if (requestCode == Constants.TaskID.SHARE_DEVICE) {
            // A status of 1 starts the second request, for the deep link of sharingCode. Any other
            // non-null response shows the server message and hides progress.
            BaseResponse baseResponse = (BaseResponse) response.body();
            if (baseResponse != null && baseResponse.getStatus() == 1) {
                getDeepLink(sharingCode);
            } else if (baseResponse != null) {
                Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == Constants.TaskID.GET_DEEP_LINK) {
            DeepLinkResponse deepLinkResponse = (DeepLinkResponse) response.body();
            if (deepLinkResponse != null && deepLinkResponse.getStatus() == 1) {
                // On success the message is built and shared before the fragment is closed.
                shareDeviceData(deepLinkResponse.getData());
                finishFragment(context, this);
                progressBar.setVisibility(View.GONE);
            } else if (deepLinkResponse != null) {
                Toast.makeText(getActivity(), deepLinkResponse.getMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void getDeepLink(String code) {
        new ShareAppAccessPresenter(context,this).getDeepLink(code);
    }

    @Override
    public void onFailureRedirection(int requestCode, String errorMessage) {
        // Any failed request shows its error message, if there is one, and always hides the
        // progress bar so the form can be submitted again.
        if (!Utility.isEmpty(errorMessage)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.GONE);
    }
}
