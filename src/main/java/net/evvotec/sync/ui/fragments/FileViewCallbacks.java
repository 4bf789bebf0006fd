/*
 * Host callbacks for preview open and close, action bar visibility and opened file ids.
 */
package net.evvotec.sync.ui.fragments;

public interface FileViewCallbacks {
    void onPreviewOpened();

    void onPreviewClosed();

    void onActionBarVisibilityChanged(boolean visible);

    void onFileOpened(String fileId);
}
