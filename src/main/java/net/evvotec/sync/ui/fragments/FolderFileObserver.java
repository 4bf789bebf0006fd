/*
 * Watches one path and reacts to attribute-change and write-close events, starting the fragment's
 * upload only when its file state reports that the local file has changed.
 */
package net.evvotec.sync.ui.fragments;

import android.os.FileObserver;

class FolderFileObserver extends FileObserver {
	final FileViewFragment fragment;

	FolderFileObserver(FileViewFragment parent, String path) {
		super(path);
		fragment = parent;
	}

	@Override
	public void onEvent(int event, String path) {
		if (event == FileObserver.ATTRIB || event == FileObserver.CLOSE_WRITE) {
			if (fragment.fileState.hasChanged(fragment.getLocalPath())) {
				fragment.startUpload();
			}
		}
	}
}
