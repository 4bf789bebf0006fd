package net.evvotec.sync.util.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.evvotec.sync.SyncAppManager;

/**
 * Base broadcast receiver class containing some helper methods.
 */

public abstract class BaseBroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Broadcast given intent.
	 *
	 * @param intent Intent to broadcast
	 */
	protected static void sendBroadcast(final Intent intent)
	{
		// With no app context the intent is silently dropped, so broadcasts sent before the
		// context exists are lost.
		final Context app = SyncAppManager.getAppContext();
		final LocalBroadcastManager manager = app != null ? LocalBroadcastManager.getInstance(app) : null;

		if (manager != null) {
			manager.sendBroadcast(intent);
		}
	}

	/**
	 * Register receiver for given actions.
	 *
	 * @param context Context to register in
	 * @param actions List of actions to register for
	 */
	protected void registerActions(final Context context, final String ... actions)
	{
		// Registration goes through LocalBroadcastManager, so only in-process broadcasts sent by
		// sendBroadcast above reach this receiver.
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		final IntentFilter filter = new IntentFilter();

		for (final String action : actions) {
			filter.addAction(action);
		}

		manager.registerReceiver(this, filter);
	}

	/**
	 * Unregister from receiving broadcasts.
	 *
	 * @param context Context to unregister from
	 */
	protected void unregister(final Context context)
	{
		// A null context is ignored rather than throwing, so unregistering without one is
		// harmless.
		final LocalBroadcastManager manager = context != null ? LocalBroadcastManager.getInstance(context) : null;

		if (manager != null) {
			manager.unregisterReceiver(this);
		}
	}
}
