/*
 * Hands an old and new name from the drawer to the fragment's cancelUpload.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.ui.drawer.NameEmailListener;

class FileSyncListener implements NameEmailListener {
	final StructureViewFragment fragment;

	FileSyncListener(StructureViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onNameEmailChanged(String oldName, String newName) {
		fragment.cancelUpload(oldName, newName);
	}
}
