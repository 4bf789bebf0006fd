package net.evvotec.sync.ui.fragments;

/**
 * Download state of this fragment.
 */
enum DownloadState {
	/**
	 * Only LOADING lets a cancel event start a new server request.
	 */
	LOADING,
	FAIL_RECOVERABLE,
	FAIL_UNRECOVERABLE,
	READY_TO_OPEN,
	FILE_UPDATING
}
