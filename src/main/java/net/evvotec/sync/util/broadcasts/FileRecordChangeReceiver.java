package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import net.evvotec.sync.model.FileInfo;

/**
 * Broadcast receiver class that receives message associated with file record
 * changes.
 */

@SuppressWarnings("unused")
public abstract class FileRecordChangeReceiver extends BaseBroadcastReceiver
{
	public static final String TAG = FileRecordChangeReceiver.class.getSimpleName();

	private static final String ACTION_UPDATE = "net.evvotec.sync.action.file_record.update";
	private static final String ACTION_UPDATE_BATCH = "net.evvotec.sync.action.file_record.update_batch";
	private static final String ACTION_DELETE = "net.evvotec.sync.action.file_record.delete";
	private static final String ACTION_INSERT = "net.evvotec.sync.action.file_record.insert";

	private static final String EXTRA_PATH = "extra_path";
	private static final String EXTRA_FILE_RECORD = "extra_file_record";
	private static final String EXTRA_FILE_RECORDS = "extra_file_records";
	private static final String EXTRA_PATHS = "extra_paths";

	public static void broadcastInsert(final String path, final FileInfo fileRecord)
	{

		// The record is read back in onReceive by getSerializableExtra and a FileInfo cast.
		final Intent intent = new Intent(ACTION_INSERT);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_FILE_RECORD, fileRecord);

		sendBroadcast(intent);
	}

	/**
	 * Called to broadcast update to receivers.
	 *
	 * @param path Updated file path
	 */
	public static void broadcastUpdate(final String path, final FileInfo fileRecord)
	{

		final Intent intent = new Intent(ACTION_UPDATE);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_FILE_RECORD, fileRecord);

		sendBroadcast(intent);
	}

	/**
	 * Called to broadcast update to receivers for list of paths and file
	 * records.
	 *
	 * @param paths List of updated file paths
	 * @param fileRecords List of updated file records
	 */
	public static void broadcastUpdateBatch(final List<String> paths, final List<FileInfo> fileRecords)
	{

		final String message = "Notify update " + paths;

		final Intent intent = new Intent(ACTION_UPDATE_BATCH);
		// Paths and records go as two arrays in their list order. A null list throws here.
		intent.putExtra(EXTRA_PATHS, paths.toArray(new String[paths.size()]));
		// Sent as a Serializable extra so onReceive can cast it back to FileInfo[].
		intent.putExtra(EXTRA_FILE_RECORDS, (Serializable)fileRecords.toArray(new FileInfo[fileRecords.size()]));

		sendBroadcast(intent);
	}

	@Override
	public void unregister(final Context context)
	{
		super.unregister(context);
	}

	public void register(final Context context)
	{
		registerActions(context, ACTION_UPDATE, ACTION_UPDATE_BATCH, ACTION_DELETE, ACTION_INSERT);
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
	 * Takes no arguments, so subclasses learn only that an insert for a matching path happened.
	 */
	protected void onInsert()
	{

	}

	/**
	 * Called on update message.
	 *
	 * @param path Updated file path
	 * @param fileRecord Updated file record
	 */
	protected void onUpdate(final String path, final FileInfo fileRecord)
	{

	}

	/**
	 * Called on batch update message.
	 *
	 * @param paths List of updated file paths
	 * @param fileRecords List of updated file records
	 */
	protected void onUpdateBatch(final String[] paths, final FileInfo[] fileRecords)
	{

	}

	/**
	 * Called on delete message.
	 */
	protected void onDelete()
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
			final String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);

			// Only batch intents carry a paths array, and they skip the path filter. All other
			// actions must pass matchesPath with their single path.
			if (paths == null) {
				if (!matchesPath(path)) {
					return;
				}
			}

			// The delete action carries no record, and onDelete gets no path.
			if (action.equals(ACTION_DELETE)) {
				onDelete();
			}
			else if (action.equals(ACTION_UPDATE)) {
				final FileInfo fileRecord = (FileInfo)intent.getSerializableExtra(EXTRA_FILE_RECORD);

				onUpdate(path, fileRecord);
			}
			else if (action.equals(ACTION_INSERT)) {
				final FileInfo fileRecord = (FileInfo)intent.getSerializableExtra(EXTRA_FILE_RECORD);
				onInsert();
			}
			else if (action.equals(ACTION_UPDATE_BATCH)) {
				// The cast expects a FileInfo[] as built by broadcastUpdateBatch. Paths may be
				// null if the array extra is absent.
				final FileInfo[] fileRecords = (FileInfo[])intent.getSerializableExtra(EXTRA_FILE_RECORDS);

				onUpdateBatch(paths, fileRecords);
			}
		}
	}
}
