/*
 * Shows an alert dialog with one text field, whose title, message, icon, button labels and numeric
 * id come from the fragment arguments, and reports the result to the hosting context through
 * EditTextResultListener. onAttach casts the context to that interface and onDetach clears it
 * again. The package-private listener and input fields are read directly by the two button
 * listeners, and confirmed text passes through trimName before it is delivered.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.intermedia.securisync.ui.R;

public class EditTextDialogFragment extends BaseDialogFragment {

    /**
     * Null before onAttach and after onDetach; both click listeners check it before calling.
     */
    EditTextResultListener listener;
    /**
     * Assigned in onCreateDialog; the positive click listener and subclasses read it.
     */
    protected EditText input;

    // Strips leading whitespace and trailing whitespace and dots.
    protected static String trimName(String input) {
        // Any character at or below space counts as whitespace, so control characters are stripped
        // too. E.g. "  report.. " becomes "report", while "..." and all-blank input become the
        // empty string.
        int startIndex;
        int endIndex;
        int length = input.length();

        for (startIndex = 0; startIndex < length; startIndex++)
            if (input.charAt(startIndex) > ' ')
                break;

        for (endIndex = length; endIndex > startIndex; endIndex--)
            if (input.charAt(endIndex - 1) > ' ' && input.charAt(endIndex - 1) != '.')
                break;

        // Returns the same instance when nothing was cut, including for empty input.
        if (startIndex > 0 || endIndex < input.length())
            return input.substring(startIndex, endIndex);
        else
            return input;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a clearer message when the host lacks EditTextResultListener, since
            // the dialog has no other way to report.
            listener = (EditTextResultListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement EditTextDialogFragment.ResultListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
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

        View dialogLayout = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.edit_text_dialog, null);

        input = dialogLayout.findViewById(R.id.text_input);

        // Appends a 255-character limit to the filters already on the layout's field instead of
        // replacing them.
        InputFilter[] filters = new InputFilter[input.getFilters().length + 1];
        System.arraycopy(input.getFilters(), 0, filters, 0, input.getFilters().length);
        filters[filters.length - 1] = new InputFilter.LengthFilter(255);
        input.setFilters(filters);
        input.setOnFocusChangeListener(new SelectOnFocusListener(this));
        input.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        builder
            .setView(dialogLayout)
            .setTitle(title)
            .setIcon(iconResource)
            .setMessage(bodyText)
            .setPositiveButton(posButtonText, new EditTextPositiveClickListener(this, dialogId))
            .setNegativeButton(negButtonText, new EditTextNegativeClickListener(this, dialogId));

        return builder.create();
    }
}
