/*
 * Backspace handler for the passcode keypad: it first moves focus back one digit field and then
 * blanks that newly focused field, so the last entered digit is cleared.
 */
package net.evvotec.sync.ui;

import android.view.View;

class PasscodeClearListener implements View.OnClickListener {
    final PasscodeLockActivity activity;

    PasscodeClearListener(PasscodeLockActivity passcodeLockActivity) {
        this.activity = passcodeLockActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.focusPreviousDigit();
        this.activity.getFocusedDigit().setText("");
    }
}
