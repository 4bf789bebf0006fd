package net.evvotec.sync.ui.fragments;

import com.google.android.material.snackbar.b0;

class FileListDismissCallback extends b0 {
	final FileSelectionFragment fragment;

	FileListDismissCallback(FileSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(Object snackbar, int event) {
		// The snackbar and event arguments are ignored; any callback of this kind dismisses the
		// download snackbar.
		fragment.dismissDownloadSnackbar(null);
	}
}
