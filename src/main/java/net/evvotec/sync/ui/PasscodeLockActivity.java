/*
 * Shows a four-digit passcode keypad and, depending on the "passcode" intent extra, verifies,
 * changes or sets the stored passcode. Each digit button and the backspace button get a listener
 * built around this activity. The package-private members (focus helpers, isAllDigitsFilled,
 * passcodeInput, submitPasscode) can be driven from the same package, and submitPasscode compares
 * passcodeInput with CredentialPrefs to advance the current mode's steps. Progress through
 * multi-step modes lives in tmpPasscode, newPasswordEnter and passwordReenter, which are saved and
 * restored across recreation. Success returns RESULT_OK with the mode in "passcode_result"; other
 * exits leave RESULT_CANCELED or restart LoginActivity.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.util.ui.UiUtils;

public class PasscodeLockActivity extends FragmentActivity {

    /**
     * Modes read from the "passcode" extra. Mode 0, the default, shares the two-entry set flow
     * with STATE_SET_REQUIRED_PASSCODE and is also reported back as result 0.
     */
    private static final int STATE_UNLOCK = 1;
    private static final int STATE_CHANGE = 2;
    private static final int STATE_SET_APP_LOCK = 3;
    private static final int STATE_SET_REQUIRED_PASSCODE = 4;

    private int passcodeAction = 0;

    /**
     * Display-only fields for the four digits. onCreate gives them TYPE_NULL and no key listener,
     * so their text changes only through code.
     */
    private final EditText[] digitInputs = new EditText[4];
    private final Button[] digitButtons = new Button[10];
    private ImageButton backspaceButton;

    private TextView passcodeLabel;

    /**
     * Holds the value carried between submits. In change mode it holds the stored passcode once
     * the old one matched, then the new entry. In the set flows it holds the first entry awaiting
     * confirmation. Null means the first stage has not passed.
     */
    private String tmpPasscode;
    /**
     * True once a new passcode was entered in change mode and the next submit must confirm it.
     */
    private boolean newPasswordEnter;
    /**
     * Set when the first entry of a set flow was taken; after recreation it selects the re-enter
     * label.
     */
    private boolean passwordReenter;

    /**
     * Entered characters, compared as new String(passcodeInput). clearDigits empties only the
     * fields, not this array.
     */
    char[] passcodeInput = new char[4];

    /**
     * Position of the digit last found by getFocusedDigit, or 0 when none has focus.
     */
    int focusIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Default result, so back press, an empty stored passcode or a login redirect all report
        // cancellation to the caller.
        setResult(RESULT_CANCELED);

        // The flag is cleared in this activity only by a correct app-lock passcode in
        // submitPasscode.
        SyncAppManager.getInstance().setLockScreenShown(true);
        if (savedInstanceState != null) {
            tmpPasscode = savedInstanceState.getString("tmp_passcode");
            newPasswordEnter = savedInstanceState.getBoolean("new_password_enter");
            passwordReenter = savedInstanceState.getBoolean("password_reenter");
            passcodeAction = savedInstanceState.getInt("passcode_action");
            passcodeInput = savedInstanceState.getCharArray("passcode_input");
        }
        setContentView(R.layout.activity_passcode_lock);
        // Read after the restore, so the launching extra replaces a saved mode; a missing key
        // yields 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            passcodeAction = extras.getInt("passcode", 0);
        }
        passcodeLabel = findViewById(R.id.enter_passcode_text_label);
        // Label order matters. Change mode with no tmpPasscode asks for the old code, with
        // tmpPasscode but not newPasswordEnter for the new one, and with newPasswordEnter for
        // confirmation. passwordReenter alone also picks the re-enter label, and any other state
        // keeps the layout's text.
        if ((passcodeAction == STATE_CHANGE && tmpPasscode == null)) {
            passcodeLabel.setText(R.string.enter_old_passcode_label);
        } else if (passcodeAction == STATE_CHANGE && !newPasswordEnter) {
            passcodeLabel.setText(R.string.enter_new_passcode_label);
        } else if (passcodeAction == STATE_CHANGE || passwordReenter) {
            passcodeLabel.setText(R.string.reenter_passcode_label);
        } else if (passcodeAction == STATE_SET_REQUIRED_PASSCODE && tmpPasscode == null) {
            passcodeLabel.setText(R.string.set_required_passcode_label);
        }

        digitInputs[0] = findViewById(R.id.digit_input_1);
        digitInputs[1] = findViewById(R.id.digit_input_2);
        digitInputs[2] = findViewById(R.id.digit_input_3);
        digitInputs[3] = findViewById(R.id.digit_input_4);

        // TYPE_NULL plus a null key listener keeps the soft keyboard from editing these fields, so
        // only the keypad buttons affect them.
        digitInputs[0].setInputType(InputType.TYPE_NULL);
        digitInputs[1].setInputType(InputType.TYPE_NULL);
        digitInputs[2].setInputType(InputType.TYPE_NULL);
        digitInputs[3].setInputType(InputType.TYPE_NULL);

        digitInputs[0].setKeyListener(null);
        digitInputs[1].setKeyListener(null);
        digitInputs[2].setKeyListener(null);
        digitInputs[3].setKeyListener(null);

        digitButtons[0] = findViewById(R.id.button_0);
        digitButtons[1] = findViewById(R.id.button_1);
        digitButtons[2] = findViewById(R.id.button_2);
        digitButtons[3] = findViewById(R.id.button_3);
        digitButtons[4] = findViewById(R.id.button_4);
        digitButtons[5] = findViewById(R.id.button_5);
        digitButtons[6] = findViewById(R.id.button_6);
        digitButtons[7] = findViewById(R.id.button_7);
        digitButtons[8] = findViewById(R.id.button_8);
        digitButtons[9] = findViewById(R.id.button_9);

        backspaceButton = findViewById(R.id.button_backspace);

        // When nothing has focus yet, this focuses the first digit.
        getFocusedDigit().requestFocus();

        // Each listener receives its button's digit, from button_0 giving 0 through button_9
        // giving 9.
        for (int i = 0; i < 10; i++) {
            digitButtons[i].setOnClickListener(new PasscodeDigitListener(this, i));
        }
        backspaceButton.setOnClickListener(new PasscodeClearListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tmp_passcode", tmpPasscode);
        outState.putBoolean("new_password_enter", newPasswordEnter);
        outState.putBoolean("password_reenter", passwordReenter);
        outState.putInt("passcode_action", passcodeAction);
        outState.putCharArray("passcode_input", passcodeInput);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the remaining-attempt warning on each start once fails reach 7. With 8 stored
        // fails it shows 10 - 8 = 2 tries left, matching the lockout limit of 10 in
        // submitPasscode.
        int failCount = CredentialPrefs.getPinFails();
        if (failCount >= 7) {
            int tries = 10 - failCount;
            UiUtils.showSingleToast(this,
                    getResources()
                            .getQuantityString(R.plurals.invalid_passcode_message_warning_attempts, tries, tries));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the current time as the last sync time unless camera upload is paused.
        if (!SyncAppManager.getInstance().getCameraUploadPaused()) {
            SyncAppManager.getInstance().setLastSyncTime(System.currentTimeMillis());
        }
    }

    /**
     * Moves focus one field right, wrapping from the fourth field to the first; nothing happens
     * when no field has focus.
     */
    void focusNextDigit() {
        for (int i = 0; i < digitInputs.length; i++) {
            if (digitInputs[i].isFocused()) {
                int index = i + 1;
                if (index != digitInputs.length) {
                    digitInputs[i + 1].requestFocus();
                } else {
                    digitInputs[0].requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Moves focus one field left; the first field keeps focus because the index is clamped at 0.
     */
    void focusPreviousDigit() {
        for (int i = 0; i < digitInputs.length; i++) {
            if (digitInputs[i].isFocused()) {
                digitInputs[Math.max(i - 1, 0)].requestFocus();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // In the app-lock and required-passcode modes, back clears the task and restarts
        // LoginActivity with extra_exit true. Other modes just finish with RESULT_CANCELED.
        if (passcodeAction == STATE_SET_APP_LOCK || passcodeAction == STATE_SET_REQUIRED_PASSCODE) {
            returnToLogin();
        } else {
            finish();
        }
    }

    /**
     * True only when every field holds text; a single empty field returns false.
     */
    boolean isAllDigitsFilled() {
        for (EditText digit : digitInputs) {
            String value = digit.getText().toString();
            if ("".equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the fields for a new attempt and returns focus to the first field so the next digit
     * lands there.
     */
    private void clearDigits() {
        for (EditText digit : digitInputs) {
            digit.setText("");
        }
        digitInputs[0].requestFocus();
    }

    /**
     * Runs one step of the current mode. Change mode takes three submits: old code, new code, then
     * confirmation. A wrong old code stays at step one, while a mismatched confirmation restarts
     * from the old code. Values outside 0 to 4 match no case and do nothing.
     */
    void submitPasscode() {
        switch (passcodeAction) {
            case STATE_CHANGE:
                if (tmpPasscode == null) {
                    // On a match tmpPasscode keeps the stored value, and because newPasswordEnter
                    // is still false the next submit falls into the new-code branch.
                    tmpPasscode = CredentialPrefs.getPasscodeValue();
                    String tmpString = new String(passcodeInput);
                    if (tmpPasscode.equals(tmpString)) {
                        passcodeLabel.setText(R.string.enter_new_passcode_label);
                        clearDigits();
                    } else {
                        UiUtils.showToastResource(this, R.string.invalid_passcode_message);
                        tmpPasscode = null;
                        clearDigits();
                    }
                } else if (newPasswordEnter) {
                    if (tmpPasscode.equals(new String(passcodeInput))) {
                        CredentialPrefs.setPasscodeValue(tmpPasscode);
                        SyncAppManager.getInstance().setPasscodeConfirmed(true);
                        tmpPasscode = null;
                        finishWithResult(STATE_CHANGE);
                    } else {
                        passcodeLabel.setText(R.string.enter_old_passcode_label);
                        clearDigits();
                        tmpPasscode = null;
                        newPasswordEnter = false;
                        UiUtils.showToastResource(this, R.string.passcodes_dont_match_message);
                    }
                } else {
                    // Second step: remember the new code and wait for it to be typed again.
                    tmpPasscode = new String(passcodeInput);
                    passcodeLabel.setText(R.string.reenter_passcode_label);
                    clearDigits();
                    newPasswordEnter = true;
                }
                break;
            case STATE_UNLOCK:
                // On a match the stored passcode is cleared before finishing with STATE_UNLOCK.
                tmpPasscode = CredentialPrefs.getPasscodeValue();
                if (tmpPasscode.equals(new String(passcodeInput))) {
                    CredentialPrefs.clearPasscode();
                    finishWithResult(STATE_UNLOCK);
                } else {
                    UiUtils.showToastResource(this, R.string.invalid_passcode_message);
                    tmpPasscode = null;
                    clearDigits();
                }
                break;
            case STATE_SET_APP_LOCK:
                tmpPasscode = CredentialPrefs.getPasscodeValue();
                // A null or empty stored passcode ends the activity with the default
                // RESULT_CANCELED.
                if (TextUtils.isEmpty(tmpPasscode)) {
                    UiUtils.showToastResource(this, R.string.invalid_empty_passcode_message);
                    this.finish();
                    break;
                }
                if (tmpPasscode.equals(new String(passcodeInput))) {
                    // Correct code: the fail counter is reset and SyncAppManager is marked
                    // unlocked and confirmed.
                    CredentialPrefs.setPinFails(0);
                    SyncAppManager.getInstance().setLockScreenShown(false);
                    SyncAppManager.getInstance().setPasscodeConfirmed(true);
                    SyncAppManager.getInstance().setLockState(1);
                    if (SyncAppManager.getInstance().isLoginPending()) {
                        SyncAppManager.getInstance().setLoginPending(false);
                        // Unless the "passcode from_picker" extra is true, LoginActivity is
                        // started with the saved pending action and a copy of this intent's
                        // extras.
                        if (!getIntent().getBooleanExtra("passcode from_picker", false)) {
                            String login = SyncAppManager.getInstance().getPendingAction();
                            Intent tmpIntent = getIntent();
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.setAction(login);
                            intent.putExtras(tmpIntent);
                            startActivity(intent);
                        }
                    }
                    finishWithResult(STATE_SET_APP_LOCK);
                } else {
                    // Wrong code: the counter is persisted before the lockout check. At 10 fails,
                    // or a negative count, the account and session are cleared, all downloads and
                    // uploads are cancelled, and login opens. Login gets extra_exit true when
                    // coming from sharing and false otherwise.
                    int failCount = CredentialPrefs.getPinFails();
                    failCount++;
                    CredentialPrefs.setPinFails(failCount);
                    if (failCount < 0 || failCount >= 10) {
                        SyncAppManager.getInstance().setCurrentAccount(null);
                        SyncAppManager.getInstance().clearSession();
                        startService(RestHelper.createCancelAllDownloadsIntent(true));
                        startService(RestHelper.createCancelAllUploadsIntent(true));
                        if (getIntent().getBooleanExtra("passcode_from_sharing", false)) {
                            returnToLogin();
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("extra_exit", false);
                            startActivity(intent);
                            ActivityCompat.finishAffinity(this);
                            finish();
                        }
                    } else {
                        // From the 7th failure on, the toast names the tries left; the 9th failure
                        // gives 10 - 9 = 1.
                        if (failCount >= 7) {
                            int tries = 10 - failCount;
                            UiUtils.showSingleToast(this,
                                    getResources()
                                            .getQuantityString(R.plurals.invalid_passcode_message_warning_attempts, tries, tries));
                        } else
                            UiUtils.showToastResource(this, R.string.invalid_passcode_message);
                        tmpPasscode = null;
                        passwordReenter = false;
                        clearDigits();
                    }
                }
                break;
            case 0:
            case STATE_SET_REQUIRED_PASSCODE:
                // A null or empty tmpPasscode means this is the first entry, which is held for
                // confirmation. The second entry must match it exactly to be saved; otherwise the
                // first entry is dropped and the label asks for a fresh passcode.
                if (tmpPasscode == null || "".equals(tmpPasscode)) {
                    tmpPasscode = new String(passcodeInput);
                    passcodeLabel.setText(R.string.reenter_passcode_label);
                    passwordReenter = true;
                    clearDigits();
                } else {
                    if (tmpPasscode.equals(new String(passcodeInput))) {
                        CredentialPrefs.setPasscodeValue(tmpPasscode);
                        SyncAppManager.getInstance().setPasscodeConfirmed(true);
                        tmpPasscode = null;
                        finishWithResult(0);
                    } else {
                        UiUtils.showToastResource(this, R.string.passcodes_dont_match_message);
                        tmpPasscode = null;
                        passcodeLabel.setText(R.string.enter_passcode_label);
                        clearDigits();
                    }
                }
                break;
        }
    }

    /**
     * Returns the focused field and leaves its position in focusIndex, so the third field gives 2.
     * With no focus it falls back to the first field and 0.
     */
    final EditText getFocusedDigit() {
        focusIndex = 0;
        for (EditText digit : digitInputs) {
            if (digit.isFocused()) {
                return digit;
            }
            focusIndex++;
        }
        focusIndex = 0;
        return digitInputs[0];
    }

    private void finishWithResult(int type) {
        // EmailLinkIntents.handleUnlock runs only for results 0 and STATE_UNLOCK, and before the
        // result is set.
        if (type == 0 || type == STATE_UNLOCK) {
            EmailLinkIntents.handleUnlock(this);
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("passcode_result", type);
        // The caller reads the mode from the "passcode_result" extra of this RESULT_OK intent.
        intent.setAction("inline-data").putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnToLogin() {
        // CLEAR_TOP with CLEAR_TASK plus finishAffinity drops this task's activities so login
        // starts fresh. This path passes extra_exit true, while the lockout path passes false.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_exit", true);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
        finish();
    }
}
