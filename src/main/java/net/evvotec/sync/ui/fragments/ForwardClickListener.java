package net.evvotec.sync.ui.fragments;

import android.view.View;

/**
 * Forwards view clicks to the owning FileViewFragment's requestUploadStatus.
 */
class ForwardClickListener implements View.OnClickListener {
	final FileViewFragment fragment;

	ForwardClickListener(FileViewFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		fragment.requestUploadStatus();
	}
}
