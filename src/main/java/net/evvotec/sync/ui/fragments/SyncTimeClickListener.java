/*
 * Click handler that checks free storage before it starts the pending downloads.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

import net.evvotec.sync.files.FileUtils;

class SyncTimeClickListener implements View.OnClickListener {
	final StructureViewFragment parent;
	final long timeLimit;
	private ServiceStartCallback startCallback;

	SyncTimeClickListener(StructureViewFragment parent, long time) {
		this.parent = parent;
		this.timeLimit = time;
	}

	@Override
	public void onClick(View v) {
		// If available storage is below timeLimit, the listener is told about insufficient
		// storage. The boolean it receives is true only when exactly one download is pending.
		if (FileUtils.availableStorageBytes() < timeLimit) {
			if (parent.listener != null) {
				parent.listener.onInsufficientStorage(parent.pendingDownloads.size() == 1);
			}
			return;
		}

		startCallback = new ServiceStartCallback(this);
		// Otherwise, a WeakListTask over the pending downloads reports back to a
		// ServiceStartCallback, which starts the services.
		new WeakListTask(parent.pendingDownloads,
				startCallback)
				.execute();
	}
}
