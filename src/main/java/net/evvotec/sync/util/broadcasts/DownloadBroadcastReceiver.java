package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Broadcast receiver class that receives messages associated with file
 * download.
 */

public abstract class DownloadBroadcastReceiver extends BaseBroadcastReceiver
{
	public static final String TAG = DownloadBroadcastReceiver.class.getSimpleName();

	private static final String ACTION_DOWNLOAD_FINISH = "net.evvotec.sync.action_download_finish";
	private static final String ACTION_DOWNLOAD_PROGRESS = "net.evvotec.sync.action_download_progress";

	private static final String EXTRA_PATH = "extra_path";
	private static final String EXTRA_RESPONSE = "extra_response";
	private static final String EXTRA_PAUSED = "extra_paused";
	private static final String EXTRA_PROGRESS = "extra_progress";
	private static final String EXTRA_TOTAL_SIZE = "extra_total_size";

	/**
	 * Called on broadcasting download progress.
	 *
	 * @param path File path
	 * @param progress Download progress
	 */
	public static void broadcastProgress(final String path, final int progress, final long totalSize)
	{
		// Progress is an int and totalSize a long. Missing values read back as 0 in onReceive.
		final Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_PROGRESS, progress);
		intent.putExtra(EXTRA_TOTAL_SIZE, totalSize);

		sendBroadcast(intent);
	}

	/**
	 * Called on broadcasting download finish.
	 *
	 * @param path File path.
	 * @param response Response structure.
	 */
	public static void broadcastFinish(final String path, final BaseResponse response, final boolean paused)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("Notify response ").append(response == null ? "null" : response.getCode());
		builder.append(" for ").append(path);

		// The response is read back in onReceive by getSerializableExtra and a BaseResponse cast.
		// A null response arrives as null.
		final Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_RESPONSE, response);
		intent.putExtra(EXTRA_PAUSED, paused);

		sendBroadcast(intent);
	}

	@Override
	public void unregister(final Context context)
	{
		super.unregister(context);
	}

	public void register(final Context context)
	{
		// Both actions share this one receiver, and onReceive tells them apart by action string.
		registerActions(context, ACTION_DOWNLOAD_FINISH, ACTION_DOWNLOAD_PROGRESS);
	}

	/**
	 * Called to check if receiver is expecting broadcast actions with given
	 * path.
	 *
	 * @param path File path
	 * @return Returns true if receiver should process actions with given path,
	 * false otherwise.
	 */
	protected abstract boolean matchesPath(String path);


	/**
	 * Empty by default, so subclasses override only the callbacks they need.
	 */
	protected void onProgress(final String path, final int progress, final long totalSize)
	{

	}

	protected void onFinish(final String path, final BaseResponse response, final boolean paused)
	{

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent != null ? intent.getAction() : null;

		if (action != null) {
			final String path = intent.getStringExtra(EXTRA_PATH);

			// Both actions are filtered by matchesPath first. A missing path extra is passed to it
			// as null.
			if (!matchesPath(path)) {
				return;
			}

			if (action.equals(ACTION_DOWNLOAD_FINISH)) {
				// A response extra of any other type makes this cast throw ClassCastException.
				final BaseResponse response = (BaseResponse)intent.getSerializableExtra(EXTRA_RESPONSE);
				// A missing paused flag counts as not paused.
				final boolean paused = intent.getBooleanExtra(EXTRA_PAUSED, false);

				onFinish(path, response, paused);
			}
			else if (action.equals(ACTION_DOWNLOAD_PROGRESS)) {
				final int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);

				final long totalSize = intent.getLongExtra(EXTRA_TOTAL_SIZE, 0);

				onProgress(path, progress, totalSize);
			}
		}
	}
}
