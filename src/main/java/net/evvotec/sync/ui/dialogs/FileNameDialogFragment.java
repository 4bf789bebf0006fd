/*
 * Extends the edit-text dialog for renaming a file or folder: the field starts with the current
 * name, FileNameTextWatcher alone decides when OK is enabled, and the keyboard's done or enter key
 * presses OK when it is enabled. The dialog's buttons exist only after it is shown, so
 * getPositiveButton looks them up lazily and onResume re-runs the watcher to set the initial state
 * and selects the base name.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class FileNameDialogFragment extends EditTextDialogFragment implements TextView.OnEditorActionListener {

    static public final int DEFAULT_ID = 0;
    static protected final String ARG_FILE_NAME = "arg_file_name";
    static protected final String ARG_IS_FOLDER  = "arg_is_folder";

    private FileNameTextWatcher textWatcher;
    private Button positiveButton;

    /**
     * Caches the button after the first non-null lookup; returns null while there is no dialog or
     * its views are not built yet.
     */
    final Button getPositiveButton() {
        if (positiveButton == null)
            positiveButton = getDialog() != null ?
                    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE) : null;
        return positiveButton;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog)super.onCreateDialog(savedInstanceState);
        String fileName = getArguments().getString(FileNameDialogFragment.ARG_FILE_NAME);

        // Added before setText so the watcher sees the initial text, though at this point the
        // button is still null and the watcher does nothing.
        textWatcher = new FileNameTextWatcher(this, fileName);
        input.addTextChangedListener(textWatcher);
        input.setText(fileName);
        input.setOnEditorActionListener(this);
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME done, or a hardware enter key-down; any other action returns false so default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            final Button positiveButton = getPositiveButton();
            if (positiveButton != null && positiveButton.isEnabled()) {
                positiveButton.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isDir = getArguments().getBoolean(ARG_IS_FOLDER);

        // Run by hand because the setText in onCreateDialog happened before the button existed.
        textWatcher.afterTextChanged(input.getText());

        // Select the name without its extension
        int i = isDir ? -1 : input.getText().toString().lastIndexOf(".");
        // E.g. "report.pdf" selects 0 to 6; folders and names without a dot select everything.
        input.setSelection(0, i < 0 ? input.getText().length() : i);
        input.requestFocus();
    }
}
