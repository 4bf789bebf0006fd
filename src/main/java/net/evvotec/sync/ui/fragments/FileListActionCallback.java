/*
 * Clears the fragment's update snackbar reference when that snackbar is dismissed.
 */
package net.evvotec.sync.ui.fragments;

import com.google.android.material.snackbar.Snackbar;

class FileListActionCallback extends Snackbar.Callback {
	final StructureViewFragment fragment;

	FileListActionCallback(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismissed(Snackbar snackbar, int event) {
		fragment.updateSnackbar = null;
	}
}
