/*
 * Shows a titled list with one selectable entry and reports the choice to the host activity
 * through SingleChoiceResultListener. The listener, the selected position and the no-button flag
 * sit in package-private fields that the item, positive and negative click listeners read and
 * write. With no button, a tap reports the choice and closes the dialog at once. Otherwise a tap
 * only moves the selection, and the positive button reports it.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.intermedia.securisync.ui.R;

public class SingleChoiceDialogFragment extends BaseDialogFragment {
    /**
     * Set from the host activity on attach and cleared on detach; the click listeners check it for
     * null before reporting.
     */
    SingleChoiceResultListener listener;
    int selectedIndex;
    boolean hasNoButtons;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SingleChoiceResultListener)activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SingleChoiceDialogFragment.ResultListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final int dialogId = arguments.getInt("dialog_id");
        final String title = arguments.getString("title");
        final String positiveButtonText = arguments.getString("pos_btn_text");
        final String negativeButtonText = arguments.getString("neg_btn_text");
        final String[] options = arguments.getStringArray("choice_options");
        final int currentOption = arguments.getInt("current_option", 0);

        // Both texts must be null for a tap to report directly. If either is given, taps only
        // update selectedIndex.
        hasNoButtons = positiveButtonText == null && negativeButtonText == null;

        // Seeds the selection so that pressing the positive button without tapping reports
        // current_option.
        selectedIndex = currentOption;
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        alertBuilder.setTitle(title);
        alertBuilder.setSingleChoiceItems(options, currentOption,
                new ChoiceItemClickListener(SingleChoiceDialogFragment.this, arguments, dialogId));

        if (positiveButtonText != null) {
            alertBuilder.setPositiveButton(positiveButtonText, new PositiveButtonListener(this, arguments, dialogId));
        }

        if (negativeButtonText != null) {
            alertBuilder.setNegativeButton(negativeButtonText, new NegativeButtonListener(this, dialogId));
        }
        return alertBuilder.create();
    }

    @Override
    public void onDetach() {
        // Once cleared, a late click finds no listener and reports nothing.
        listener = null;
        super.onDetach();
    }

    /**
     *
     * @param dialogId value that is sent back as a result code.
     * @param title title of the dialog.
     * @param options string array of options.
     * @param optionIds sequence of option ids.
     * @param positiveButtonText text of the button. If null, button is not displayed.
     * @param negativeButtonText text of the button. If null, button is not displayed.
     * @param currentOption current option.
     */
    public static SingleChoiceDialogFragment newInstance(final int dialogId, final String title,
            final String[] options, final int[] optionIds, final String positiveButtonText,
            final String negativeButtonText, final int currentOption) {
        // optionIds is indexed by the position in options, so it needs an entry for every option.
        SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putString("title", title);
        args.putString("pos_btn_text", positiveButtonText);
        args.putString("neg_btn_text", negativeButtonText);

        args.putStringArray("choice_options", options);
        args.putIntArray("choice_option_ids", optionIds);
        args.putInt("current_option", currentOption);
        dialog.setArguments(args);
        return dialog;
    }
}
