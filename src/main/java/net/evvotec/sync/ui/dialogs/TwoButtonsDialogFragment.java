/*
 * Shows a confirm-or-decline alert built from arguments and reports to the activity's
 * TwoButtonsResultListener. create stores the id, texts and icon through
 * BaseDialogFragment.buildArguments; onCreateDialog reads them back by key and attaches three
 * listeners. All three carry the dialog id and read the package-private listener field. Positive
 * also returns the argument bundle, while negative and cancel both end in onNegativeClick.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.intermedia.securisync.ui.R;

public class TwoButtonsDialogFragment extends BaseDialogFragment {

    /**
     * Null while detached; each of the three listeners checks it.
     */
    TwoButtonsResultListener listener;

    public static TwoButtonsDialogFragment create(
            final int dialogId, final String title, final String bodyText,
            final String posButtonText, final String negButtonText, final int iconResource) {

        TwoButtonsDialogFragment dialog = new TwoButtonsDialogFragment();
        dialog.setArguments(BaseDialogFragment.
                buildArguments(dialogId, title, bodyText, posButtonText, negButtonText, iconResource));
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (TwoButtonsResultListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement TwoButtonsDialogFragment.ResultListener interface");
        }
    }

    @Override
    public void onDetach() {
        // Any click or cancel arriving after this finds null and is dropped.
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
        final String negButtonText = arguments.getString("neg_btn_text");
        final int iconResource = arguments.getInt("icon_resource");

        // Cancel is not a button press, so it needs its own listener to reach the host.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        builder
            .setTitle(title)
            .setIcon(iconResource)
            .setMessage(bodyText)
            .setPositiveButton(posButtonText, new TwoButtonsPositiveClickListener(this, dialogId))
            .setNegativeButton(negButtonText, new TwoButtonsNegativeClickListener(this, dialogId))
            .setOnCancelListener(new TwoButtonsCancelListener(this, dialogId));

        return builder.create();
    }
}
