/*
 * Signals changes to a cached structure over local broadcasts with two actions. One is a single
 * update carrying a path, a link path and a progress flag. The other is a batch notice with no
 * extras. The static methods send these, and onReceive routes an update to onProgressUpdated or
 * onUpdated by the flag and a batch to onBatch. There is no path filter, so every registered
 * subclass gets every event.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public abstract class StructureCacheUpdatedBroadcastReceiver extends BaseBroadcastReceiver
{
	private static final String TAG = StructureCacheUpdatedBroadcastReceiver.class.getSimpleName();

	private static final String ACTION_STRUCTURE_CACHE_UPDATED = "net.evvotec.sync.action_structure_cache_updated";
	private static final String ACTION_STRUCTURE_CACHE_BATCH = "net.evvotec.sync.action_structure_cache_batch";

	private static final String EXTRA_PATH = "extra_path";
	private static final String EXTRA_LINK_PATH = "extra_link_path";
	private static final String EXTRA_IS_PROGRESS = "extra_is_progress";

	/**
	 * isProgress picks the callback on the receiving side. path and linkPath are passed through
	 * unchanged and may be null.
	 */
	public static void broadcastUpdated(final String path, final String linkPath, final boolean isProgress)
	{

		final Intent intent = new Intent(ACTION_STRUCTURE_CACHE_UPDATED);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_LINK_PATH, linkPath);
		intent.putExtra(EXTRA_IS_PROGRESS, isProgress);

		sendBroadcast(intent);
	}

	public static void broadcastBatch()
	{

		sendBroadcast(new Intent(ACTION_STRUCTURE_CACHE_BATCH));
	}

	@Override
	public void unregister(final Context context)
	{
		super.unregister(context);
	}

	public void register(final Context context)
	{
		registerActions(context, ACTION_STRUCTURE_CACHE_UPDATED, ACTION_STRUCTURE_CACHE_BATCH);
	}

	protected abstract void onUpdated(final String path, final String linkPath);
	protected abstract void onProgressUpdated(final String path, final String linkPath);
	protected abstract void onBatch();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{

		// The action is compared with the constant first, so a null action, including one from a
		// null intent, stays out of both branches.
		final String action = intent != null ? intent.getAction() : null;

		if (ACTION_STRUCTURE_CACHE_UPDATED.equals(action)) {
			final String path = intent.getStringExtra(EXTRA_PATH);
			final String linkPath = intent.getStringExtra(EXTRA_LINK_PATH);
			// This defaults to false, so an update sent without the flag goes to onUpdated.
			final boolean isProgress = intent.getBooleanExtra(EXTRA_IS_PROGRESS, false);

			if (isProgress) {
				onProgressUpdated(path, linkPath);
			}
			else {
				onUpdated(path, linkPath);
			}
		}
		else if (ACTION_STRUCTURE_CACHE_BATCH.equals(action)) {
			onBatch();
		}
	}
}
