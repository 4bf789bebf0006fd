/*
 * Carries structure element changes (insert, update, delete and batch) over local broadcasts, each
 * keyed by a path extra. The static methods put the path and, except for delete, a SyncItem or a
 * list under one shared record extra. onReceive drops intents whose path neither matchesStructure
 * nor matchesPath accepts, then calls the hook for the action. The hooks do nothing unless a
 * subclass overrides them.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.evvotec.sync.item.SyncItem;

/**
 * Broadcast receiver class that receives message associated with structure
 * element changes.
 */

@SuppressWarnings("unused")
public abstract class StrucutreElementChangeReceiver extends BaseBroadcastReceiver
{
	public static final String TAG = StrucutreElementChangeReceiver.class.getSimpleName();

	private static final String ACTION_UPDATE = "net.evvotec.sync.action.structure_element.update";
	private static final String ACTION_BATCH = "net.evvotec.sync.action.structure_element.batch";
	private static final String ACTION_DELETE = "net.evvotec.sync.action.structure_element.delete";
	private static final String ACTION_INSERT = "net.evvotec.sync.action.structure_element.insert";

	private static final String EXTRA_PATH = "extra_path";
	/**
	 * Shared by insert, update and batch. It holds a single SyncItem for the first two and an
	 * ArrayList for batch, so each reader casts to the type its action wrote.
	 */
	private static final String EXTRA_FILE_RECORD = "extra_file_record";

	public static void broadcastBatch(final String path, final ArrayList items)
	{

		final Intent intent = new Intent(ACTION_BATCH);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_FILE_RECORD, items);

		sendBroadcast(intent);
	}

	public static void broadcastDelete(final String path)
	{

		final Intent intent = new Intent(ACTION_DELETE);
		intent.putExtra(EXTRA_PATH, path);

		sendBroadcast(intent);
	}

	public static void broadcastInsert(final String path, final SyncItem fileRecord)
	{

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
	public static void broadcastUpdate(final String path, final SyncItem fileRecord)
	{

		final Intent intent = new Intent(ACTION_UPDATE);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_FILE_RECORD, fileRecord);

		sendBroadcast(intent);
	}

	@Override
	public void unregister(final Context context)
	{
		super.unregister(context);
	}

	public void register(final Context context)
	{
		registerActions(context, ACTION_UPDATE, ACTION_DELETE, ACTION_INSERT, ACTION_BATCH);
	}

	protected abstract boolean matchesStructure(String path);

	/**
	 * Called to check if receiver is expecting broadcast actions with given
	 * path.
	 *
	 * @param path File path
	 * @return Returns true if receiver should process actions with given path,
	 * false otherwise.
	 */
	protected abstract boolean matchesPath(String path);

	protected void onInsert(final String path, final SyncItem fileRecord)
	{

	}

	/**
	 * Called on update message.
	 *
	 * @param path Updated file path
	 * @param fileRecord Updated file record
	 */
	protected void onUpdate(final String path, final SyncItem fileRecord)
	{

	}

	/**
	 * Called on delete message.
	 */
	protected void onDelete()
	{

	}

	protected void onBatch(final String path, final ArrayList fileRecord)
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

			// Acceptance by either check is enough. An intent without the path extra passes null
			// to both checks, so implementations must handle a null path.
			if (!matchesStructure(path) && !matchesPath(path)) {
				return;
			}

			if (action.equals(ACTION_DELETE)) {
				// onDelete receives no path, so the filter above is the only place a delete's path
				// is examined.
				onDelete();
			}
			else if (action.equals(ACTION_UPDATE)) {
				final SyncItem fileRecord = (SyncItem)intent.getSerializableExtra(EXTRA_FILE_RECORD);

				onUpdate(path, fileRecord);
			}
			else if (action.equals(ACTION_INSERT)) {
				final SyncItem fileRecord = (SyncItem)intent.getSerializableExtra(EXTRA_FILE_RECORD);

				onInsert(path, fileRecord);
			}
			else if (action.equals(ACTION_BATCH)) {
				// This is a raw ArrayList whose element type is whatever the sender put in. If the
				// extra is missing, null is passed on.
				final ArrayList fileRecords = (ArrayList)intent.getSerializableExtra(EXTRA_FILE_RECORD);

				onBatch(path, fileRecords);
			}
		}

	}
}
