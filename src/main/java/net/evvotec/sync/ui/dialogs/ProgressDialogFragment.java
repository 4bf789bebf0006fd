/*
 * A progress dialog with a message, shown either at once by show or after a delay by
 * showAfterDelay through a DelayedShowTimer. Both dismiss methods set dismissRequested and cancel
 * the timer, so a delayed show that has not fired yet does not appear. If dismissal comes while
 * the add transaction is still pending, onAttach sees the flag and removes the fragment again. The
 * dialog is made cancelable only when a cancel listener was supplied.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.intermedia.securisync.ui.R;

public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "arg_message";

    private CountDownTimer timer;

    /**
     * Set by either dismiss method and cleared by show and showAfterDelay; a dismissal that
     * arrives before attach takes effect through it.
     */
    private boolean dismissRequested = false;

    private DialogInterface.OnCancelListener cancelListener;

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void dismiss() {
        dismissRequested = true;
        // Before the dialog exists there is nothing for super to dismiss, and the flag carries the
        // request to onAttach. Errors from the framework dismiss are printed rather than thrown,
        // and the timer is still cancelled.
        if (getDialog() != null) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelTimer();
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissRequested = true;
        if (getDialog() != null) {
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelTimer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (dismissRequested) {
            FragmentTransaction tr = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
            tr.remove(this);
            tr.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A string resource id, stored by newInstance.
        int message = getArguments().getInt(ARG_MESSAGE);

        View loginProgressView =
                LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_progress, null);
        TextView messageView = loginProgressView.findViewById(R.id.message);
        messageView.setText(message);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(loginProgressView.getContext(), R.style.BaseDialogTheme);
        alertBuilder.setView(loginProgressView);
        // The builder and the fragment are both cancelable only when a cancel listener exists.
        // Without one, back presses and outside taps leave the dialog up.
        alertBuilder.setCancelable(cancelListener != null);
        setCancelable(cancelListener != null);

        Dialog dialog = alertBuilder.create();
        dialog.setOnKeyListener(new SearchKeyListener(this));
        return dialog;
    }

    public static ProgressDialogFragment newInstance(final int message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Show dialog with delay
     * Dialog is displayed in case if operation isn't completed in specified time, it is used to
     * avoid flickering if operation is finished very soon
     */
    public void showAfterDelay(FragmentActivity activity, long timeout, DialogInterface.OnCancelListener onCancelListener) {
        if (onCancelListener != null) {
            // A null listener leaves the earlier cancel listener and cancelable state unchanged.
            setCancelable(true);
            cancelListener = onCancelListener;
        }

        dismissRequested = false;
        //Cancel stale timer
        cancelTimer();

        //Show on delay
        timer = new DelayedShowTimer(this, timeout, timeout, activity);
        // The tick interval equals the timeout and ticks do nothing; the dialog is added when the
        // countdown ends.
        timer.start();
    }

    public void show(FragmentActivity activity) {
        dismissRequested = false;
        // With a null activity this does nothing beyond clearing the dismiss flag.
        if (activity != null) {
            FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
            tr.add(this, "loading_dialog");
            tr.commitAllowingStateLoss();
        }
    }
}
