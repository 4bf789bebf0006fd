/*
 * Collects feedback from a type radio group, a mood radio group and a text field, and sends them
 * as three strings to the activity's FeedbackResultListener. onShow gives the send button its own
 * click handler once the AlertDialog has created its buttons, replacing the auto-dismissing one.
 * Pressing send therefore reports without closing the dialog, and this class never dismisses it
 * itself; cancel keeps the default dismiss.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.FeedbackActivity;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {

	/**
	 * Set in onAttach and cleared in onDetach; onClick does nothing while it is null.
	 */
	private FeedbackResultListener listener;

	private RadioGroup typeGroup;
	private RadioGroup moodGroup;
	private EditText feedbackInput;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (FeedbackResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement FeedbackDialog.ResultListener interface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		this.listener = null;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The type label comes from FeedbackActivity for whichever type button is checked.
			String type = FeedbackActivity.getFeedbackTypeLabel(typeGroup.getCheckedRadioButtonId());
			String mood;
			int moodId = moodGroup.getCheckedRadioButtonId();
			// Any mood id other than happy or sad, including none checked (-1), reports Neutral.
			if (moodId == R.id.button_happy) {
				mood = "Happy";
			} else if (moodId == R.id.button_sad) {
				mood = "Sad";
			} else {
				mood = "Neutral";
			}
			String feedback = feedbackInput.getText().toString();

			listener.onFeedbackSubmitted(type, mood, feedback);
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		final View view = LayoutInflater.from(activity).inflate(R.layout.feedback_content, null, false);
		typeGroup = (RadioGroup) view.findViewById(R.id.segment_feedback_type);
		moodGroup = (RadioGroup) view.findViewById(R.id.segment_feedback_mood);
		feedbackInput = (EditText) view.findViewById(R.id.feedback_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseDialogTheme);
		builder.setTitle(R.string.settings_feedback);
		builder.setView(view);
		// Null handler here; onShow installs the real one.
		builder.setPositiveButton(R.string.alert_dialog_send, null);
		builder.setNegativeButton(R.string.alert_dialog_cancel, null);

		Dialog dialog = builder.create();
		dialog.setOnShowListener(this);

		return dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Own click handler on the send button
		final Button okButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		// getButton only returns the button once the dialog has built its views, which is why this
		// runs in onShow rather than onCreateDialog.
		okButton.setOnClickListener(this);
	}
}
