package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.item.SyncItem;

/**
 * This interface is used to notify events on the file view. It is responsibility of
 * the implementing class to deal with it.
 */
public interface FileEventListener {

	/**
	 * Item selected.
	 *
	 * @param item the sync item that is selected
	 */
	void onFileSelected(SyncItem item);

	/**
	 * Loading status changed.
	 *
	 * @param loading true if is loading, otherwise false
	 */
	void onLoadingChanged(boolean loading);

	/**
	 * File was renamed to new one.
	 *
	 * @param oldName the old file name
	 * @param newName the new file name
	 */
	void onFileRenamed(String oldName, String newName);

	/**
	 * File status changed.
	 *
	 * @param status the new file status id
	 */
	void onStatusChanged(int status);

	/**
	 * Request for refresh.
	 */
	void onRefreshRequested();

	/**
	 * File id changed.
	 *
	 * @param fileId the new file ID
	 */
	void onFileIdChanged(String fileId);
}
