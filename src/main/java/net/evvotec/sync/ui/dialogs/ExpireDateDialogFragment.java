/*
 * Lets the user choose a link expiry: a radio group picks never or a date, and a calendar bounded
 * by tomorrow and a maximum picks the day. onCreateDialog reads the current expiry and limit from
 * arguments, clamps the preselected day into that range and wires the calendar, radio group and
 * buttons to this fragment. Day taps reach setDate through ExpireDateChangeListener. OK sends
 * either 0 or the end of the selected day to an ExpireDateCallback found on the target fragment or
 * else the activity.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Objects;

import net.intermedia.securisync.ui.R;

public class ExpireDateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = ExpireDateDialogFragment.class.getSimpleName();
    /**
     * Span in milliseconds added to the current time to cap the calendar, unless the argument
     * limit is earlier.
     */
    private static final long MAX_EXPIRE_DATE = 315360000000L;

    static final String ARG_EXPIRE_DATE = "arg_expire_date";
    static final String ARG_MAX_DATE = "arg_max_date";

    private RadioGroup dateRadioGroup;
    private CalendarView calendarView;

    /**
     * Epoch milliseconds of the chosen day; set in onCreateDialog and replaced by each calendar
     * tap.
     */
    private long selectedDate;

    /**
     * Calendar.set keeps the current time of day, so selectedDate carries the tap's hour until
     * onClick moves it to 23:59:59. Checking the date button also runs onCheckedChanged, which
     * restores full calendar opacity.
     */
    static void setDate(ExpireDateDialogFragment fragment, int year, int month, int dayOfMonth) {
        Objects.requireNonNull(fragment);
        Calendar date = Calendar.getInstance();
        date.set(year, month, dayOfMonth);
        fragment.selectedDate = date.getTimeInMillis();
        fragment.dateRadioGroup.check(R.id.button_on_date);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only dims the calendar while never is checked; it stays tappable, and a tap switches
        // back to the date option through setDate.
        boolean expire = checkedId == R.id.button_on_date;
        if (calendarView != null)
            calendarView.setAlpha(expire ? 1.0f : 0.4f);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                ExpireDateCallback cb;
                // The target fragment takes precedence over the activity; if neither implements
                // the callback, pressing OK throws.
                if (getTargetFragment() instanceof ExpireDateCallback) {
                    cb = (ExpireDateCallback) getTargetFragment();
                } else if (getActivity() instanceof ExpireDateCallback) {
                    cb = (ExpireDateCallback) getActivity();
                } else {
                    throw new IllegalStateException("Neither target fragment and activity doesn't implement ICallBack!");
                }
                if (cb != null) {
                    int checkedId = dateRadioGroup.getCheckedRadioButtonId();
                    long time;
                    // Never maps to 0, the same value the builder uses for no expiry.
                    if (checkedId == R.id.button_never) {
                        time = 0L;
                    } else {
                        // Expire at the end of the selected day
                        time = selectedDate;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(time);
                        // E.g. a day tapped at 10:15 becomes 23:59:59.000 of that day in the
                        // device time zone.
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        cal.set(Calendar.MILLISECOND, 0);
                        time = cal.getTimeInMillis();
                    }
                    cb.onExpireDateSelected(time);
                }
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 86400000 ms is 24 hours, so today can't be picked; this is both the calendar minimum and
        // the floor for the preselected day.
        final long tomorow = System.currentTimeMillis() + 86400000;
        final long maxDate = getArguments().getLong(ARG_MAX_DATE);
        final long linkExpDate = getArguments().getLong(ARG_EXPIRE_DATE);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View layout = inflater.inflate(R.layout.dialog_link_expire, (ViewGroup) getView(), false);

        calendarView = (CalendarView) layout.findViewById(R.id.calendar_view);
        dateRadioGroup = (RadioGroup) layout.findViewById(R.id.date_picker_radio_group);
        // A finite limit means an expiry is required, so the never option is disabled.
        if (maxDate < Long.MAX_VALUE) {
            View radioButton = layout.findViewById(R.id.button_never);
            radioButton.setEnabled(false);
        }

        // The calendar's upper bound is the earlier of the fixed span from now and the argument
        // limit.
        final long maxExpireDate = Math.min(System.currentTimeMillis() + MAX_EXPIRE_DATE, maxDate);
        // A missing or past expiry preselects six months from now, and either way the day is
        // clamped into [tomorrow, maxExpireDate]. E.g. a past expiry with a 30-day limit yields
        // the 30-day limit, since six months lies beyond it.
        if (linkExpDate <= System.currentTimeMillis()) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 6);
            selectedDate = Math.min(Math.max(cal.getTimeInMillis(), tomorow), maxExpireDate);
        } else {
            selectedDate = Math.min(Math.max(linkExpDate, tomorow), maxExpireDate);
        }

        // Bounds are applied before the date so the preselected day lies within them.
        if (calendarView != null) {
            calendarView.setMinDate(tomorow);
            calendarView.setMaxDate(maxExpireDate);
            calendarView.setDate(selectedDate);
            calendarView.setOnDateChangeListener(new ExpireDateChangeListener(this));
        }

        dateRadioGroup.setOnCheckedChangeListener(this);
        // Starts on the date option when an expiry exists or one is required, otherwise on never.
        dateRadioGroup.check(linkExpDate > 0 || maxDate < Long.MAX_VALUE ? R.id.button_on_date : R.id.button_never);

        // Same rule as onCheckedChanged, applied directly so the initial opacity is right even if
        // the check above changed nothing.
        boolean expire = linkExpDate > 0 || maxDate < Long.MAX_VALUE;
        if (calendarView != null)
            calendarView.setAlpha(expire ? 1.0f : 0.4f);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        builder
                .setTitle(R.string.link_expires_title)
                .setView(layout)
                .setPositiveButton(R.string.alert_dialog_ok, this)
                .setNegativeButton(R.string.alert_dialog_cancel, this);

        return builder.create();
    }
}
