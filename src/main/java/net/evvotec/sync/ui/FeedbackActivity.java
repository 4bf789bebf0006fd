/*
 * Collects feedback through a type group, a mood group and a text field, and hands the submit
 * click to FeedbackSubmitListener. Server answers come back to onRequestCompleted. Code 0 shows a
 * toast and closes the screen, code 6 opens dialog 5, and any other code opens dialog 16. Positive
 * answers to dialog 2 clear the stored username, client id and passcode. The keyboard is hidden
 * only on screens whose diagonal is under six inches.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.restclient.response.BaseResponse;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private Button submitButton;

    RadioGroup typeGroup;
    RadioGroup moodGroup;
    EditText feedbackInput;

    String subjectText;
    String bodyText;

    @Override
    public void onPositiveClicked(int requestId, Bundle requestArgs) {
        // The dialog reference is dropped for every answer. Only dialog 2 has further work.
        dialog = null;
        switch(requestId) {
            case 2:
                // The username, client id and passcode are all cleared together, so no partial
                // credentials remain.
                SyncAppManager.getInstance().setUsername(null);
                CredentialPrefs.clearClientId();
                CredentialPrefs.clearPasscode();
                break;
        }
    }

    @Override
    public void onRequestCompleted(int requestId, BaseResponse response) {
        // The response code decides the outcome regardless of the request id.
        switch (response.getCode()) {
            case 0:
                Toast.makeText(this, R.string.feedback_sent_message, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 6:
                dialog = openDialog(5);
                break;
            default:
                dialog = openDialog(16);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ActivityHelper.setTitleOrDefault(this, getString(R.string.feedback_actionbar_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        typeGroup = (RadioGroup) findViewById(R.id.segment_feedback_type);
        moodGroup = (RadioGroup) findViewById(R.id.segment_feedback_mood);
        feedbackInput = (EditText) findViewById(R.id.feedback_input);

        submitButton = (Button) findViewById(R.id.button_feedback);

        submitButton = (Button) findViewById(R.id.button_feedback);

        initRestFragment();

        // Submission is triggered only from this listener. The rest fragment is created before it,
        // so a click can always execute.
        submitButton.setOnClickListener(new FeedbackSubmitListener(this));
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Maps a checked radio button id to a fixed English label. Any other id, including none,
     * yields "No Choice".
     */
    public static String getFeedbackTypeLabel(int selectionID) {
        if (selectionID == R.id.button_bug) {
            return "Bug Report";
        } else if (selectionID == R.id.button_praise) {
            return "Praise";
        } else if (selectionID == R.id.button_idea) {
            return "Suggestion";
        } else {
            return "No Choice";
        }
    }

    @Override
    protected void hideKeyboard() {
        // if not a tablet, hide the keyboard.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // An int divided by a float dpi gives float inches. For example, 1080 by 1920 pixels at
        // 420 dpi gives about 2.57 and 4.57 inches, which squared and summed give a diagonal of
        // about 5.24.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        // A diagonal under 6 inches counts as a phone, so in the example above the keyboard is
        // hidden. Larger screens keep it open.
        if(screenInches  < 6) {
            hideSoftInputWindow(null);
        }
    }
}
