package net.evvotec.sync.ui.fragments;

import com.google.android.material.snackbar.b0;

class FileListActionCallback extends b0 {
	final FileSelectionFragment fragment;

	FileListActionCallback(FileSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(Object snackbar, int event) {
		// Both arguments are ignored; every callback dismisses the update snackbar.
		fragment.dismissUpdateSnackbar(null);
	}
}
