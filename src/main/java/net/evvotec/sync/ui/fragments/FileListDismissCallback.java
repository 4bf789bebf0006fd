/*
 * Clears the fragment's download snackbar reference when that snackbar is dismissed.
 */
package net.evvotec.sync.ui.fragments;

import com.google.android.material.snackbar.Snackbar;

class FileListDismissCallback extends Snackbar.Callback {
	final StructureViewFragment fragment;

	FileListDismissCallback(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismissed(Snackbar snackbar, int event) {
		fragment.downloadSnackbar = null;
	}
}
