/*
 * Click handler that makes its FileViewFragment request the file from the server, with both flags
 * true.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
	final FileViewFragment fragment;

	ApplyClickListener(FileViewFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		fragment.requestFileFromServer(true, true);
	}
}
