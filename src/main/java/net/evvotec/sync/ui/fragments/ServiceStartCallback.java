/*
 * Load callback created by SyncTimeClickListener. When the list of service intents arrives, it
 * starts each intent, as a foreground service on Android O and later, and then marks the app
 * manager ready. When loading completes, it hides the update snackbar and refreshes the fragment's
 * adapter. Both steps are skipped once the fragment has no activity.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import net.evvotec.sync.SyncAppManager;

class ServiceStartCallback implements LoadCallback {
	final SyncTimeClickListener parent;

	ServiceStartCallback(SyncTimeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onItemsLoaded(List list) {
		Context context = parent.parent.getActivity();
		if (context != null) {
			for (Intent service : (List<Intent>) list) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(service);
				} else {
					context.startService(service);
				}
			}

			SyncAppManager.getInstance().setReady(true);
		}
	}

	@Override
	public void onLoadComplete() {
		if (parent.parent.getActivity() != null) {
			parent.parent.showUpdateSnackbar(false);
			parent.parent.adapter.notifyDataSetChanged();
		}
	}
}
