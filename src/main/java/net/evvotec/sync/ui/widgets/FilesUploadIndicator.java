/*
 * Upload progress panel with a status label and cancel button that reports upload start and
 * dismissal to a callback. bindViews must run after the child views exist and before
 * updateProgress or onUploadStopped, which use the bar and button directly. updateProgress stores
 * the counts and shows or hides the panel. onUploadStopped hides the controls, notifies the
 * callback once per active period, and shows an error text when fewer files finished than
 * expected.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.intermedia.securisync.ui.R;

public class FilesUploadIndicator extends LinearLayout {
    FilesUploadCallback cancelListener;
    boolean active;
    private int uploadedCount;
    private int totalCount;
    private ImageButton cancelButton;
    private TextView statusLabel;
    private ProgressBar progressBar;

    public FilesUploadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * API 24 and later use the flag-based fromHtml, and older releases use the single-argument
     * form.
     */
    @SuppressWarnings("deprecation")
    private void setHtmlText(TextView view, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

    public void onUploadStopped() {
        progressBar.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        // active is cleared before onDismiss, so a second stop call does not notify again.
        if (active) {
            active = false;
            try {
                cancelListener.onDismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Example: 3 of 5 uploaded shows the error text, while 5 of 5 keeps the last status.
        if (totalCount > uploadedCount) {
            String errorMsg = getContext().getString(R.string.upload_status_error_text, uploadedCount, totalCount);
            setHtmlText(statusLabel, errorMsg);
        }
    }

    public void bindViews() {
        cancelButton = (ImageButton) findViewById(R.id.button_cancel_upload);
        statusLabel = (TextView) findViewById(R.id.upload_status_lable);
        progressBar = (ProgressBar) findViewById(R.id.upload_progressbar);
        if (cancelButton != null) {
            // The button is optional in the layout, and when it is missing no cancel handling is
            // wired.
            cancelButton.setOnClickListener(new UploadClickListener(this));
        }
    }

    public void setCancelListener(FilesUploadCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Calls onStart and returns true only when the uploaded count grows past the last one seen. For
     * example, 0→5 starts, and 5→5 or 5→3 do not. cancelListener must be set by then.
     */
    public boolean updateProgress(int totalCount, int uploadedCount) {
        boolean started;
        if (uploadedCount > this.uploadedCount) {
            cancelListener.onStart();
            started = true;
        } else {
            started = false;
        }
        // The counts are stored even when no start is reported, so the next comparison uses them.
        this.totalCount = totalCount;
        this.uploadedCount = uploadedCount;
        // A total of 0 hides the whole indicator. The status label is optional, but the
        // progress bar and cancel button are not.
        if (totalCount == 0) {
            setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
            if (statusLabel != null) {
                String status = getContext().getString(R.string.upload_status_text, uploadedCount, totalCount);
                setHtmlText(statusLabel, status);
            }
        }
        return started;
    }
}
