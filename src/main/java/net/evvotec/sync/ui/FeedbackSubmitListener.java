/*
 * Collects the feedback form and submits it. The checked type button becomes the subject and the
 * checked mood becomes the body. Both go with the token, the username and the typed text in a
 * feedback request sent behind a progress dialog.
 */
package net.evvotec.sync.ui;

import android.view.View;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.requests.FeedbackRequest;
import net.evvotec.sync.util.session.CredentialPrefs;

class FeedbackSubmitListener implements View.OnClickListener
{
    final FeedbackActivity activity;

    FeedbackSubmitListener(FeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The subject and body are stored on the activity as well as being sent.
        this.activity.subjectText = FeedbackActivity.getFeedbackTypeLabel(this.activity.typeGroup.getCheckedRadioButtonId());
        int id = this.activity.moodGroup.getCheckedRadioButtonId();
        // Any mood id other than happy or sad is sent as Neutral, including none checked, where
        // the id is -1.
        switch (id)
        {
            case R.id.button_happy:
                this.activity.bodyText = "Happy";
                break;
            case R.id.button_sad:
                this.activity.bodyText = "Sad";
                break;
            default:
                this.activity.bodyText = "Neutral";
        }
        this.activity.restFragment.sendWithProgress(this.activity, new FeedbackRequest(
                        CredentialPrefs.getToken(), this.activity.subjectText, this.activity.bodyText,
                        SyncAppManager.getInstance().getUsername(), this.activity.feedbackInput.getText()
                        .toString()), R.string.progress_dialog_text);
    }
}
