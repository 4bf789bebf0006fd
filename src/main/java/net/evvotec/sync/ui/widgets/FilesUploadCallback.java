/*
 * Declares three no-argument hooks, onStart, onDismiss and onRetry, for an implementer.
 */
package net.evvotec.sync.ui.widgets;

public interface FilesUploadCallback {
    void onStart();
    void onDismiss();
    void onRetry();

}
