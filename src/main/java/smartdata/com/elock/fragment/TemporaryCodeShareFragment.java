/*
 * Builds and shares a time-limited combo code for one lock. The user picks a time zone, a start
 * date and time, and a validity interval of 30 to 150 minutes. The code is computed locally by
 * TempOtp from the lock's hex TOTP key with the interval in minutes appended as one byte, using
 * the start time in epoch seconds. pickedCalendar holds the start instant and its zone, and every
 * dialog updates it. The share message states the code, the start time with its UTC offset and the
 * interval, and is handed to MainActivity before the page closes.
 */
package smartdata.com.elock.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.MainActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.TempOtp;
import smartdata.com.elock.utils.Utility;

public class TemporaryCodeShareFragment extends AppFragment {
    private Context context;
    private NumberPicker tZPicker;
    /**
     * Kept parallel to the picker's labels: picker value i selects the TimeZone at index i.
     */
    private List<TimeZone> comboDropDownItem;
    /**
     * The digits before the first space in each label are used as the interval in minutes when
     * generating the code.
     */
    private String[] intervalPickerValues;
    private LinearLayout backLl;
    private TextView timeZoneTv, startDateTv, expirationTv, shareTv;
    private TimeZone pickedTZ;
    /**
     * Holds the start instant and the chosen zone; the date, time and zone dialogs all change this
     * one object.
     */
    private Calendar pickedCalendar;
    /**
     * The default pickedInterval of 1 selects "60 Minutes".
     */
    private int pickedInterval = 1, lockIndex = -1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_temporary_code, container, false);
        getArgs();
        initializeViews(view);
        bindData();
        clickListeners();
        return view;
    }

    private void getArgs() {
        lockIndex = getArguments().getInt("lockIndex");
    }

    private void bindData() {
        // The order matters: pickedCalendar must exist before setTimeZonePicker reads its time,
        // and the picker must exist before setTimeZoneAndStartDate reads its value.
        intervalPickerValues = new String[]{"30 Minutes", "60 Minutes", "90 Minutes", "120 Minutes", "150 Minutes"};
        shareTv.setText(getString(R.string.share));
        expirationTv.setText(intervalPickerValues[pickedInterval]);
        pickedCalendar = Calendar.getInstance();
        setTimeZonePicker();
        setTimeZoneAndStartDate();
    }

    /**
     * Rebuilds the zone list and a new NumberPicker on every call, so each dialog starts at the
     * Constants.TIMEZONE entry, not at the last choice.
     */
    private void setTimeZonePicker() {
        comboDropDownItem = new ArrayList<>();
        String[] ids = TimeZone.getAvailableIDs();
        String[] idsForUI = new String[ids.length];
        for (String id : ids) {
            comboDropDownItem.add(TimeZone.getTimeZone(id));
        }
        for (int i = 0; i < comboDropDownItem.size(); i++) {
            TimeZone t = comboDropDownItem.get(i);
            String id = t.getID();
            // The offset is taken at the currently picked instant, so daylight saving at that
            // moment is reflected in the label.
            int offset = t.getOffset(pickedCalendar.getTimeInMillis());
            String operator = offset >= 0 ? "+" : "-";
            offset = Math.abs(offset);
            // Example: an offset of 19800000 ms gives 330 minutes, so hours "05" and minutes "30",
            // shown as "(UTC+05:30)"; -18000000 ms gives "(UTC-05:00)".
            int minutes = offset / 60000;
            String offsetHour = String.format("%02d", minutes / 60);
            String offsetMin = String.format("%02d", minutes % 60);
            String item = String.format("%s (UTC%s%s:%s)", id, operator, offsetHour,
                    offsetMin);
            // Underscores in zone ids are shown as spaces, for example "America/New York".
            item = item.replaceAll("_", " ");
            idsForUI[i] = item;
        }
        tZPicker = new NumberPicker(context);
        tZPicker.setMinValue(0);
        tZPicker.setDisplayedValues(idsForUI);
        tZPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tZPicker.setMaxValue(idsForUI.length - 1);
        // If no id matches Constants.TIMEZONE, the picker stays on its first entry.
        for (int i = 0; i < comboDropDownItem.size(); i++) {
            TimeZone tz = comboDropDownItem.get(i);
            if (tz.getID().equals(Constants.TIMEZONE.getID())) {
                tZPicker.setValue(i);
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initializeViews(View view) {
        startDateTv = (TextView) view.findViewById(R.id.start_date_tv);
        timeZoneTv = (TextView) view.findViewById(R.id.time_zone_tv);
        expirationTv = (TextView) view.findViewById(R.id.expiration_tv);
        shareTv = (TextView) view.findViewById(R.id.done);
        backLl = (LinearLayout) view.findViewById(R.id.back_ll);
    }

    private void clickListeners() {
        timeZoneTv.setOnClickListener(view -> showTimeZonePickerDialog());
        startDateTv.setOnClickListener(view -> showDatePickerDialog());
        expirationTv.setOnClickListener(view -> showIntervalPickerDialog());
        backLl.setOnClickListener(view -> {
            finishFragment(context, this);
            sleepLock();
        });
        // Sharing is refused only while the start-date text is empty.
        shareTv.setOnClickListener(view -> {
            if (startDateTv.getText().toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.please_set_start_date), Toast
                        .LENGTH_SHORT).show();
            } else {
                guestCodeShare();
            }
        });
    }

    public void showTimeZonePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setTimeZonePicker();
        builder.setView(tZPicker);
        builder.setTitle(getString(R.string.select_time_zone));
        builder.setPositiveButton(getString(R.string.ok).toUpperCase(), (dialogInterface, i) -> {
            try {
                // Only OK applies the picked zone; Cancel leaves pickedCalendar and the labels as
                // they were.
                setTimeZoneAndStartDate();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), (dialog, which) -> {
        });
        builder.create().show();
    }

    private void setTimeZoneAndStartDate() {
        pickedTZ = comboDropDownItem.get(tZPicker.getValue());
        timeZoneTv.setText(pickedTZ.getID().replaceAll("_", " "));
        // Calendar.setTimeZone keeps the same instant, so the start time text shows that moment
        // re-expressed in the new zone.
        pickedCalendar.setTimeZone(pickedTZ);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale
                .getDefault());
        simpleDateFormat.setTimeZone(pickedCalendar.getTimeZone());
        startDateTv.setText(simpleDateFormat.format(pickedCalendar.getTime()));
    }

    public void showDatePickerDialog() {
        new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            // Only the date fields change here; the hour and minute stay until the time dialog
            // that opens next sets them.
            pickedCalendar.set(year, monthOfYear, dayOfMonth);
            showTimePickerDialog();
        }, pickedCalendar.get(Calendar.YEAR), pickedCalendar.get(Calendar.MONTH), pickedCalendar
                .get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showTimePickerDialog() {
        new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            // Seconds are zeroed, so the instant passed to TempOtp falls on a whole minute.
            pickedCalendar.set(pickedCalendar.get(Calendar.YEAR), pickedCalendar.get(Calendar.MONTH),
                    pickedCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
            setExpiryDetail();
        }, pickedCalendar.get(Calendar.HOUR_OF_DAY), pickedCalendar.get(Calendar.MINUTE), true).show
                ();
    }

    private void setExpiryDetail() {
        startDateTv.setText(getSelectedStartDate());
    }

    private String getSelectedStartDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale
                .getDefault());
        simpleDateFormat.setTimeZone(pickedCalendar.getTimeZone());
        return simpleDateFormat.format(pickedCalendar.getTime());
    }

    public void showIntervalPickerDialog() {
        NumberPicker intervalPicker = new NumberPicker(context);
        intervalPicker.setMinValue(0);
        intervalPicker.setDisplayedValues(intervalPickerValues);
        intervalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        intervalPicker.setMaxValue(intervalPickerValues.length - 1);
        // The picker opens on the current interval, and only OK stores a new one.
        intervalPicker.setValue(pickedInterval);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(intervalPicker);
        builder.setTitle("Select Usage");
        builder.setPositiveButton("OK", (dialog, which) -> {
            pickedInterval = intervalPicker.getValue();
            expirationTv.setText(intervalPickerValues[pickedInterval]);
        });
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
        });
        builder.create().show();
    }

    private void guestCodeShare() {
        String comboCode = guestCodeGenerate();
        // The offset is taken at the chosen start instant, matching the zone the start date is
        // formatted in.
        int timeZoneOffset = pickedCalendar.getTimeZone().getOffset(pickedCalendar
                .getTimeInMillis());
        String operator = timeZoneOffset >= 0 ? "+" : "-";
        timeZoneOffset = Math.abs(timeZoneOffset);
        int minutes = timeZoneOffset / 60000;
        String offsetHour = String.format("%02d", minutes / 60);
        String offsetMin = String.format("%02d", minutes % 60);

        // The message shows the same start time text as startDateTv, the offset formatted as in
        // the zone picker, and the interval label.
        String body = "Hello, my MoKoo temporary combo Code: " + comboCode + "\n\n" +
                "Instruction: Press Main Button on Lock, input " + comboCode + ", " +
                "press Main Button on Lock, then pull shackle to open.\n\n" +
                "Effective time: " + getSelectedStartDate() + " " +
                "(UTC" + operator + offsetHour + ":" + offsetMin + ")\n" +
                "Time interval: " + intervalPickerValues[pickedInterval];
        // Only a fixed text is logged, never the code itself.
        if (AppDecisionConfig.log) Log.e("TemporaryCode", "Message prepared for sharing");
        shareComboCode(body);
    }

    /**
     * The code depends only on the lock's TOTP key, the interval and the start instant. For "90
     * Minutes" the extra byte is 90, and a start of 1000000020000 ms passes 1000000020 seconds to
     * TempOtp.
     */
    private String guestCodeGenerate() {
        String interval = intervalPickerValues[pickedInterval];
        TempOtp totp;
        // Keeps the text before the first space, e.g. "150" from "150 Minutes".
        interval = interval.substring(0, interval.indexOf(" "));
        byte[] key = Utility.hexStringToByteArray(getLock(context, lockIndex).getTotpKey());
        // key bytes followed by the interval length in minutes
        byte[] secretKey = new byte[key.length + 1];
        System.arraycopy(key, 0, secretKey, 0, key.length);
        // Masking keeps the low eight bits, so 150 is stored as the byte pattern 0x96 even though
        // Java bytes are signed.
        Integer intervalMinutes = Integer.valueOf(interval) & 0xFF;
        secretKey[key.length] = intervalMinutes.byteValue();
        totp = new TempOtp(this.pickedCalendar.getTimeInMillis() / 1000, secretKey);
        return totp.generateOtp().toUpperCase();
    }

    private void shareComboCode(String comboCode) {
        ((MainActivity) context).shareComboCode(comboCode);
        // Unlike the back button, sharing closes the page without sending the lock to sleep.
        finishFragment(context, this);
    }

    public void sleepLock() {
        // Reads the lock index from the arguments again instead of using the lockIndex field.
        int index = getArguments().getInt("lockIndex");
        sendSleepLock(context, getLock(context, index));
    }
}
