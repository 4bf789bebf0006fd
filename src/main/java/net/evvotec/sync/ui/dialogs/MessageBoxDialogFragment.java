/*
 * Shows a non-cancelable message with one button and reports the press to the activity through
 * MessageBoxResultListener. create packs the id, texts and icon into arguments through
 * BaseDialogFragment.buildArguments with no negative label. onCreateDialog reads them back by the
 * keys "dialog_id", "title", "message", "pos_btn_text" and "icon_resource".
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.intermedia.securisync.ui.R;

public class MessageBoxDialogFragment extends BaseDialogFragment {

    /**
     * Package-private so MessageBoxClickListener can read it; null while detached.
     */
    MessageBoxResultListener listener;

    public static MessageBoxDialogFragment create(
            final int dialogId, final String title, final String bodyText,
            final String posButtonText, final int iconResource) {

        MessageBoxDialogFragment dialog = new MessageBoxDialogFragment();
        dialog.setArguments(BaseDialogFragment.
                buildArguments(dialogId, title, bodyText, posButtonText, null, iconResource));
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (MessageBoxResultListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement MessageBoxDialogFragment.ResultListener interface");
        }
    }

    @Override
    public void onDetach() {
        // Any click arriving after this finds null and is dropped.
        this.listener = null;
        super.onDetach();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final int dialogId = arguments.getInt("dialog_id");
        final String title = arguments.getString("title");
        final String bodyText = arguments.getString("message");
        final String posButtonText = arguments.getString("pos_btn_text");
        final int iconResource = arguments.getInt("icon_resource");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        builder
            .setTitle(title)
            .setIcon(iconResource)
            .setMessage(bodyText)
            .setCancelable(false);
        // The fragment flag is set as well as the builder's because DialogFragment applies its own
        // cancelable state to the dialog; with both, back and outside taps can't close it and only
        // the button ends it.
        setCancelable(false);

        builder.setPositiveButton(posButtonText, new MessageBoxClickListener(this, dialogId));

        return builder.create();
    }
}
