/*
 * Turns download broadcasts for the file shown in a FileViewFragment into changes on that
 * fragment. Only events whose path matches the fragment's file id are handled; progress events
 * fill in the metadata and size, and the finish event picks an outcome by response code. The
 * outcome is one of: mark the load failed with a message, retry the request, drop a missing file
 * from the cache, dispatch a menu action, or show a preview. Every finish ends by setting progress
 * to 100.
 */
package net.evvotec.sync.ui.fragments;

import android.os.Environment;
import android.text.TextUtils;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

/**
 * Intent receiver for broadcast events about the file download process.
 */
class DownloadErrorReceiver extends DownloadBroadcastReceiver {
	final FileViewFragment downloadFragment;

	DownloadErrorReceiver(FileViewFragment downloadFragment, ButtonClickListener listener) {
		this.downloadFragment = downloadFragment;
	}

	@Override
	protected boolean matchesPath(String path) {
		// The comparison ignores case; a fragment with no file id matches no path.
		return (downloadFragment.getFileId() != null && downloadFragment.getFileId().equalsIgnoreCase(path));
	}

	@Override
	protected void onProgress(String filePath, int progress, long bytes) {
		// Metadata is looked up in the download cache once, on the first progress event that finds
		// it unset.
		if (downloadFragment.fileMetadata == null) {
			downloadFragment.fileMetadata = SyncCache.getInstance().getDownload(filePath);
		}
		downloadFragment.getFileElement().setSize(bytes);
		// The second argument is true only when progress is zero or negative.
		downloadFragment.updateProgress(progress, progress <= 0);
	}

	@Override
	protected void onFinish(String filepath, BaseResponse response, boolean dataUpdated) {
		switch (response.getCode()) {
			case 6:
				FileViewFragment.markLoadFailed(downloadFragment, R.string.network_problems_dialog_text, true);
				break;
			case 21:
				FileViewFragment.markLoadFailed(downloadFragment, R.string.storage_not_available_dialog_text, true);
				break;
			case 18: // Canceled
				// A cancel matters only if no data was updated and the fragment is still loading.
				// Offline, it fails with the cancelled message; otherwise the file is requested
				// again while the activity is alive.
				if (!dataUpdated && downloadFragment.state == DownloadState.LOADING) {
					if (downloadFragment.isOffline()) {
						FileViewFragment.markLoadFailed(downloadFragment, R.string.download_file_cancelled, true);
					} else if (downloadFragment.getActivity() != null && !downloadFragment.getActivity().isFinishing()) {
						downloadFragment.requestFileFromServer(false, false);
					}
				}
				break;
			case 15: // File is not found
				// The file is gone on the server, so its cached copies and its entries in the
				// parent listing and the root are removed.
				FileViewFragment.markLoadFailed(downloadFragment, R.string.file_not_found_error_text, false);
				if (!TextUtils.isEmpty(downloadFragment.getFileId())) {
					FileUtils.deleteAllCachedFor(downloadFragment.getFileId());
				}
				SyncItem deleted = SyncCache.getInstance().findEntry(downloadFragment.getFilePath());
				if (deleted != null) {
					SyncCache.getInstance().removeFromList(PathUtils.getParentPath(downloadFragment.getFilePath()), deleted);
					SyncCache.getInstance().removeFromRoot(deleted);
				}
				SyncAppManager.getInstance().setReady(true);
				break;
			case 13:
				downloadFragment.hasUpgrade = false;
				// Action 2 is skipped while external storage is in the shared state.
				if (!Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
					downloadFragment.dispatchMenuAction(2);
				}
				break;
			case 12:
				downloadFragment.dispatchMenuAction(105);
				break;
			case 20:
				FileViewFragment.markLoadFailed(downloadFragment, R.string.not_enough_space_dialog_text, true);
				break;
			case 22:
				// This cast throws ClassCastException if a code 22 response is not a
				// PromptResponse.
				PromptResponse httpResponse = (PromptResponse) response;
				if (downloadFragment.fileMetadata != null) {
					downloadFragment.fileMetadata.setRemoteId(httpResponse.getPrompt());
				} else {
					// Without metadata, its loader is started instead of setting the remote id.
					downloadFragment.initLoader(downloadFragment.metadataLoaderId);
				}
				downloadFragment.hasUpgrade = httpResponse.isRequired();
				FileViewFragment.showPreview(downloadFragment, httpResponse.getPrompt());
				break;
			default:
				FileViewFragment.markLoadFailed(downloadFragment, R.string.download_file_failed_dialog_text, true);
				break;
		}
		// The snackbar stays up on cancel, because that case may request the file again.
		if (response.getCode() != 18) {
			if (downloadFragment.progressSnackbar != null) {
				downloadFragment.progressSnackbar.dismiss();
			}
		}
		downloadFragment.updateProgress(100, true);
	}
}
