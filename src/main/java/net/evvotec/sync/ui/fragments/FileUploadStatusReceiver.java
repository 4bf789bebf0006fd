/*
 * Reacts to upload broadcasts for a StructureViewFragment. Each status re-sorts the cached entries
 * of the fragment's current link path before updating the upload indicator or list. A finished
 * upload saves and clears the manager's items, then reloads the folder with loading shown. The
 * response code is then passed to the fragment's listener.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;

class FileUploadStatusReceiver extends FileUploadReceiver {
	final StructureViewFragment fragment;

	FileUploadStatusReceiver(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onUploadPaused() {
		fragment.uploadIndicator.setVisibility(View.GONE);
		SyncCache.getInstance().sortEntries(fragment.getCurrentLinkPath());
		StructureViewFragment.reloadList(fragment, true);
	}

	@Override
	protected void onUploadError() {
		SyncCache.getInstance().sortEntries(fragment.getCurrentLinkPath());
	}

	@Override
	protected void onUploadPending() {
		try {
			// invalidateViews can throw IllegalStateException here; it is caught and printed, so a
			// pending status never crashes the receiver.
			fragment.listView.invalidateViews();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onUploadFinished(BaseResponse response) {
		fragment.uploadIndicator.onUploadStopped();
		SyncAppManager.getInstance().saveAndClearItems();
		SyncCache.getInstance().sortEntries(fragment.getCurrentLinkPath());
		fragment.showLoading(true, true);
		fragment.loadFolder(true, true);
		if (response != null) {
			fragment.listener.onUploadFinished(response.getCode());
		}
	}

	@Override
	protected void onUploadProgress(int total, int uploaded, String currentLinkPath) {
		// A null link path counts as the open folder. Paths are compared ignoring case, and an
		// offline view accepts any folder.
		if (currentLinkPath == null || PathUtils.equalsIgnoreCasePath(currentLinkPath, fragment.getCurrentLinkPath())
				|| PathUtils.isOfflinePath(fragment.getCurrentLinkPath())) {// the upload is for the current open folder
			SyncCache.getInstance().sortEntries(fragment.getCurrentLinkPath());
			// When the indicator reports false for the new counts, the list is reloaded from the
			// cache.
			if (!fragment.uploadIndicator.updateProgress(total, uploaded)) {
				// Reloading the entry
				StructureViewFragment.reloadList(fragment, true);
			}
		}
	}
}
