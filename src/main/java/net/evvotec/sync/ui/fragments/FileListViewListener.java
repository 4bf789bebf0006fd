/*
 * Forwards upload widget callbacks to a StructureViewFragment. Start reloads the folder; retry and
 * dismiss go to the fragment's listener when one is set.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.ui.widgets.FilesUploadCallback;

class FileListViewListener implements FilesUploadCallback {
	final StructureViewFragment fragment;

	FileListViewListener(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		fragment.loadFolder(true, true);
	}

	@Override
	public void onRetry() {
		if (fragment.listener != null) {
			fragment.listener.onRetry();
		}
	}

	@Override
	public void onDismiss() {
		if (fragment.listener != null) {
			fragment.listener.onDismiss();
		}
	}
}
