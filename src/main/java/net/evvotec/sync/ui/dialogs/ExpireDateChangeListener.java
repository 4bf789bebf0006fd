/*
 * Forwards each calendar day tap to ExpireDateDialogFragment.setDate, which stores the day and
 * switches the radio group to the on-date option.
 */
package net.evvotec.sync.ui.dialogs;

import android.widget.CalendarView;

class ExpireDateChangeListener implements CalendarView.OnDateChangeListener {
    final ExpireDateDialogFragment fragment;

    ExpireDateChangeListener(ExpireDateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        ExpireDateDialogFragment.setDate(fragment, year, month, dayOfMonth);
    }
}
