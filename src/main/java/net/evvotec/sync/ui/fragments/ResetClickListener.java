/*
 * Click handler that clears the fragment's error message resource and then requests the file from
 * the server again, with flags false and true.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final FileViewFragment fragment;

	ResetClickListener(FileViewFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		fragment.errorMessageRes = 0;
		fragment.requestFileFromServer(false, true);
	}
}
