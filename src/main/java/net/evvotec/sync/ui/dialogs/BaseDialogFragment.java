/*
 * Packs the common dialog settings into an arguments Bundle under fixed keys that the subclasses
 * read back. SingleChoiceDialogFragment reads dialog_id, title and both button texts, and
 * DownloadProgressDialogFragment reads message as the file name.
 */
package net.evvotec.sync.ui.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    protected static Bundle buildArguments(final int dialogId, final String title,
            final String message, final String positiveButtonText, final String negativeButtonText,
            final int iconResource) {
        Bundle args = new Bundle();

        args.putInt("dialog_id", dialogId);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("pos_btn_text", positiveButtonText);
        args.putString("neg_btn_text", negativeButtonText);
        args.putInt("icon_resource", iconResource);
        return args;
    }
}
