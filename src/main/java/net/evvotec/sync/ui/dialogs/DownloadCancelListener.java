/*
 * Callback the host activity implements to stop the running download when the progress dialog is
 * cancelled.
 */
package net.evvotec.sync.ui.dialogs;

public interface DownloadCancelListener {
    /**
     * Cancel requested
     */
    public void onCancelRequested();
}
