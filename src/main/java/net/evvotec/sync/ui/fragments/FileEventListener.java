package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.item.SyncItem;

/**
 * This interface is used to notify events on the file view. It is responsibility of
 * the implementing class to deal with it.
 */
public interface FileEventListener {

	/**
	 * Offline status of the shown file changed.
	 *
	 * @param item the file whose status changed
	 */
	void onOfflineStatusChanged(SyncItem item);

	/**
	 * Offline flag of a paused file should be changed.
	 *
	 * @param offline the requested offline flag
	 */
	void onOfflineToggleRequested(boolean offline);

	/**
	 * File is about to be deleted.
	 *
	 * @param fileId the file path
	 * @param parentPath the file's link path
	 */
	void onDeleteRequested(String fileId, String parentPath);

	/**
	 * Menu action requested.
	 *
	 * @param actionId the action (dialog) id
	 */
	void onMenuAction(int actionId);

	/**
	 * Request for fullscreen.
	 */
	void onFullscreenRequested();

	/**
	 * Open the local copy without write access.
	 *
	 * @param localPath the local file path
	 */
	void openReadOnly(String localPath);
}
