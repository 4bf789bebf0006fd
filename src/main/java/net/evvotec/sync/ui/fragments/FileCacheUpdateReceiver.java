/*
 * Refreshes a StructureViewFragment's file list when structure cache updates arrive. Single
 * updates count only for the current folder, or for any folder when an offline view is shown.
 * Batch updates force a reload of the current folder. In an offline view, the fragment's listener
 * gets the parent paths of the changed item instead.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;

class FileCacheUpdateReceiver extends StructureCacheUpdatedBroadcastReceiver {
	final StructureViewFragment fragment;

	FileCacheUpdateReceiver(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	private void reloadAfterUpdate(String filePath, String linkPath, boolean forceRefresh) {
		fragment.showUpdateSnackbar(false);
		notifyListChanged();
		// A forced refresh always sets needsRefresh; otherwise the flag is cleared only when no
		// load is running.
		if (forceRefresh) {
			fragment.needsRefresh = true;
		} else if (!fragment.loading) {
			fragment.needsRefresh = false;
		}
		if (PathUtils.isOfflinePath(fragment.currentPath) && fragment.listener != null) {
			String filename = PathUtils.getParentPath(filePath);
			String newFilename = PathUtils.getParentPath(linkPath);
			fragment.listener.onFolderChanged(true, filename, newFilename);
		} else if (forceRefresh) {
			fragment.loadFolder(true, true);
		}
	}

	@Override
	protected void onUpdated(String filePath, String linkPath) {
		String parentLinkPath = PathUtils.getParentPath(linkPath);
		if (PathUtils.isOfflinePath(fragment.currentPath) || parentLinkPath.equals(fragment.getCurrentLinkPath())) {
			reloadAfterUpdate(filePath, linkPath, false);
		}
	}

	@Override
	protected void onProgressUpdated(String filePath, String linkPath) {
		String parentLinkPath = PathUtils.getParentPath(linkPath);
		if (PathUtils.isOfflinePath(fragment.currentPath) || parentLinkPath.equals(fragment.getCurrentLinkPath())) {
			notifyListChanged();
		}
	}

	@Override
	protected void onBatch() {
		reloadAfterUpdate(fragment.getCurrentPath(), fragment.getCurrentLinkPath(), true);
	}

	private void notifyListChanged() {
		final long MIN_LIST_REFRESH_TIME = 2000;
		// The adapter is notified only once the fragment has set it.
		if (System.currentTimeMillis() - 0L > MIN_LIST_REFRESH_TIME && fragment.adapter != null) {
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
