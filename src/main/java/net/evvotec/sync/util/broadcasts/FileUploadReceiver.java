/*
 * Carries file upload state over the app's local broadcasts on a single action, with an integer
 * message code in the extras picking the event. The static broadcast methods build the intent and
 * send it through the base class. A subclass registers for the action, and onReceive reads the
 * code and calls the matching abstract callback. Pending, paused and error carry only the code.
 * Progress adds total, uploaded and path, and finish adds the response.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Broadcast receiver class that receives messages associated with file
 * upload.
 */

@SuppressWarnings("unused")
public abstract class FileUploadReceiver extends BaseBroadcastReceiver
{
	private static final String TAG = FileUploadReceiver.class.getSimpleName();

	private static final String ACTION_FILE_UPLOAD = "net.evvotec.sync.action.file_upload.update";

	private static final String EXTRA_MESSAGE = "extra_message";
	private static final String EXTRA_RESPONSE = "extra_response";
	private static final String EXTRA_TOTAL = "extra_total";
	private static final String EXTRA_UPLOADED = "extra_uploaded";
	private static final String EXTRA_UPLOAD_PATH = "extra_upload_path";


	/**
	 * onReceive switches on these codes, so senders and receiver must agree on them. Keep them
	 * distinct from -1, the default read when the extra is absent.
	 */
	private static final int MESSAGE_PROGRESS = 0;
	private static final int MESSAGE_FINISH = 1;
	private static final int MESSAGE_PAUSED = 2;
	private static final int MESSAGE_PENDING = 3;
	private static final int MESSAGE_ERROR = 4;

	public static void broadcastUploadPending()
	{
		final Intent intent = new Intent(ACTION_FILE_UPLOAD);
		intent.putExtra(FileUploadReceiver.EXTRA_MESSAGE, MESSAGE_PENDING);
		sendBroadcast(intent);
	}

	public static void broadcastUploadError()
	{
		final Intent intent = new Intent(ACTION_FILE_UPLOAD);
		intent.putExtra(FileUploadReceiver.EXTRA_MESSAGE, MESSAGE_ERROR);
		sendBroadcast(intent);
	}

	public static void broadcastUploadPaused()
	{
		final Intent intent = new Intent(ACTION_FILE_UPLOAD);
		intent.putExtra(FileUploadReceiver.EXTRA_MESSAGE, MESSAGE_PAUSED);
		sendBroadcast(intent);
	}

	/**
	 * Called on broadcasting upload finish.
	 *
	 * @param response Response structure.
	 */
	public static void broadcastUploadFinished(final BaseResponse response)
	{

		final String message = "Notify upload finished " + response;

		final Intent intent = new Intent(ACTION_FILE_UPLOAD);
		intent.putExtra(EXTRA_MESSAGE, MESSAGE_FINISH);
		// Read back with getSerializableExtra and cast to BaseResponse, so the type written here
		// and the cast in onReceive must stay in step.
		intent.putExtra(EXTRA_RESPONSE, response);
		sendBroadcast(intent);
	}


	/**
	 * Called on broadcasting upload progress.
	 *
	 * @param total Total transfer size
	 * @param uploaded Total transferred size
	 * @param uploadPath Path which upload is in progress
	 */
	public static void broadcastUploadProgress(final int total, final int uploaded, final String uploadPath)
	{

		final Intent intent = new Intent(ACTION_FILE_UPLOAD);
		intent.putExtra(EXTRA_MESSAGE, MESSAGE_PROGRESS);
		intent.putExtra(EXTRA_TOTAL, total);
		intent.putExtra(EXTRA_UPLOADED, uploaded);
		intent.putExtra(EXTRA_UPLOAD_PATH, uploadPath);

		sendBroadcast(intent);
	}

	@Override
	public void unregister(final Context context)
	{
		super.unregister(context);
	}

	public void register(final Context context)
	{
		// Registers with the local broadcast manager for the single upload action. Pair it with
		// unregister on a context, or the receiver keeps getting events.
		registerActions(context, ACTION_FILE_UPLOAD);
	}

	/**
	 * The local broadcast manager's asynchronous send delivers on the main thread, so these
	 * callbacks run there.
	 */
	protected abstract void onUploadPending();

	protected abstract void onUploadError();

	protected abstract void onUploadPaused();

	/**
	 * Called on finished upload.
	 *
	 * @param response Response structure
	 */
	protected abstract void onUploadFinished(final BaseResponse response);

	/**
	 * Called on updated upload progress.
	 *
	 * @param total Total transfer size
	 * @param uploaded Total transferred size
	 * @param uploadPath Path which upload is in progress
	 */
	protected abstract void onUploadProgress(int total, int uploaded, String uploadPath);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent != null ? intent.getAction() : null;

		if (action != null) {
			// Any other action is ignored.
			if (TextUtils.equals(action, ACTION_FILE_UPLOAD)) {
				// A missing code reads as -1, which matches no case, so such an intent ends with
				// no callback at all.
				final int message = intent.getIntExtra(EXTRA_MESSAGE, -1);

				switch (message) {
					case MESSAGE_PENDING: {
						onUploadPending();
						break;
					}

					case MESSAGE_PAUSED: {
						onUploadPaused();
						break;
					}

					case MESSAGE_ERROR: {
						onUploadError();
						break;
					}

					case MESSAGE_PROGRESS: {
						// Missing size extras read as 0, so a malformed progress intent reports 0
						// of 0 rather than failing.
						final int total = intent.getIntExtra(EXTRA_TOTAL, 0);
						final int uploaded = intent.getIntExtra(EXTRA_UPLOADED, 0);
						final String uploadPath = intent.getStringExtra(EXTRA_UPLOAD_PATH);

						onUploadProgress(total, uploaded, uploadPath);
						break;
					}

					case MESSAGE_FINISH: {
						// This is null if the finish broadcast was sent with a null response, and
						// the callback receives it as is.
						final BaseResponse response = (BaseResponse)intent.getSerializableExtra(EXTRA_RESPONSE);

						onUploadFinished(response);
						break;
					}
				}
			}
		}
	}
}
