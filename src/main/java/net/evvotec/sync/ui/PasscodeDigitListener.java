/*
 * Key handler for one passcode keypad button, holding the digit value of that key.
 */
package net.evvotec.sync.ui;

import android.view.View;

import net.intermedia.securisync.ui.R;

class PasscodeDigitListener implements View.OnClickListener {
    final PasscodeLockActivity activity;
    final int digit;

    PasscodeDigitListener(PasscodeLockActivity passcodeLockActivity, int i) {
        this.activity = passcodeLockActivity;
        this.digit = i;
    }

    @Override
    public void onClick(View view) {
        // The field shows only a mask symbol while the real character goes into passcodeInput at
        // the focus index; forDigit with radix 36 turns 7 into '7'.
        this.activity.getFocusedDigit().setText(R.string.passcode_password_symbol);
        this.activity.passcodeInput[this.activity.focusIndex] = Character.forDigit(this.digit, 36);
        this.activity.focusNextDigit();
        // Submission fires as soon as the last field fills, with no separate confirm step.
        if (this.activity.isAllDigitsFilled()) {
            this.activity.submitPasscode();
        }
    }
}
