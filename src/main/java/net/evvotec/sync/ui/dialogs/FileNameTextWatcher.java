/*
 * Enables the rename dialog's OK button only for a usable name: after trimName it must differ from
 * the original, be non-empty and, for a file, not start with its last dot.
 */
package net.evvotec.sync.ui.dialogs;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

class FileNameTextWatcher implements TextWatcher {

    final FileNameDialogFragment fragment;
    private final String originalName;

    FileNameTextWatcher(FileNameDialogFragment dialogFragment, String originalName) {
        this.fragment = dialogFragment;
        this.originalName = originalName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final Button positive = fragment.getPositiveButton();
        if (positive != null) {
            final String newName = EditTextDialogFragment.trimName(s.toString());
            // A file name must not start with its extension dot
            final int i = !fragment.getArguments().getBoolean(FileNameDialogFragment.ARG_IS_FOLDER) ? newName.lastIndexOf(".") : -1;
            // E.g. ".hidden" as a file gives i = 0 and disables OK, and "a.txt" gives 1; for a
            // folder i is -1, so that check always passes.
            positive.setEnabled(!TextUtils.equals(newName, originalName) && !newName.isEmpty() && i != 0);
        }
    }
}
