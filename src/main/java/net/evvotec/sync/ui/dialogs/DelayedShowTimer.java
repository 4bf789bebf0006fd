/*
 * A countdown whose one effect is to show the owning progress dialog in the given activity when
 * time runs out. ProgressDialogFragment cancels it on dismiss, so an operation that ends before
 * the delay does not bring the dialog up.
 */
package net.evvotec.sync.ui.dialogs;

import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

//Delayed show - if operation is completed earlier, dialog will not be displayed
class DelayedShowTimer extends CountDownTimer {
    final ProgressDialogFragment owner;
    final FragmentActivity activity;

    DelayedShowTimer(ProgressDialogFragment progressDialogFragment, long millisInFuture, long countDownInterval,
            FragmentActivity activity) {
        super(millisInFuture, countDownInterval);
        this.owner = progressDialogFragment;
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        owner.show(activity);
    }

    /**
     * Ticks carry no work; only the end of the countdown matters.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }
}
