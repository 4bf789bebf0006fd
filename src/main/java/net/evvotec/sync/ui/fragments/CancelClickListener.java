/*
 * Click handler that resets its FileViewFragment's file state on every click.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final FileViewFragment fragment;

	CancelClickListener(FileViewFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		fragment.resetFileState();
	}
}
