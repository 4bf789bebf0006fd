/*
 * Shows a file's download progress and lets the user cancel the download. While attached, the
 * fragment keeps the host activity as its cancel listener. It also registers a receiver that keeps
 * only the download broadcasts for its own file path and feeds them into setProgress. Both are
 * dropped on detach. The displayed name comes from the message argument, the matched path from
 * arg_filepath.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.ui.widgets.StateControlledProgressBar;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

public class DownloadProgressDialogFragment extends BaseDialogFragment {
    /**
     * Zero. The receiver draws any progress at or below this value as indeterminate.
     */
    public static final int INITIAL_PROGRESS;

    static {
        INITIAL_PROGRESS = 0;
    }

    private DownloadCancelListener listener;
    private StateControlledProgressBar progressBar;

    String filePath;

    /**
     * Created once with the fragment, so the same receiver is registered on each attach and
     * unregistered on each detach.
     */
    private final DownloadBroadcastReceiver receiver = new DownloadProgressReceiver(this, null);

    // Send request to activity to interrupt current download task.
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelRequested();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The message argument holds the file name, which chooses the icon and fills the name
        // label.
        final String filename = getArguments().getString("message");

        final int icon = FileUtils.iconResourceForFile(filename, true);
        final View view = View.inflate(getActivity(), R.layout.progress_dialog, null);

        ((ImageView)view.findViewById(R.id.file_icon)).setImageResource(icon);
        ((TextView)view.findViewById(R.id.file_name_lable)).setText(filename);
        progressBar = (StateControlledProgressBar)view.findViewById(R.id.download_progressbar);
        // Starts indeterminate at zero until the first progress broadcast arrives.
        setProgress(INITIAL_PROGRESS, true);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        alertDialogBuilder.setTitle(R.string.download_progress_dialog_title);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new CancelClickListener(this));

        alertDialogBuilder.setCancelable(true);

        return alertDialogBuilder.create();
    }

    public void setProgress(final int progress, final boolean indeterminate) {
        // Broadcasts can arrive after attach but before onCreateDialog has found the bar; those
        // updates are dropped rather than failing.
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DownloadCancelListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            listener = (DownloadCancelListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DownloadProgressDialogFragment.CancelListener interface");
        }
        // Read before the receiver is registered, so matchesPath has the path by the time the
        // first broadcast arrives.
        this.filePath = getArguments().getString("arg_filepath");
        receiver.register(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        receiver.unregister(getActivity());
    }
}
