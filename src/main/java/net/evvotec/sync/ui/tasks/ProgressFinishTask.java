/*
 * Task with no background work. It shows an optional progress dialog, then closes it in the
 * UI-thread post-execute step and, when finishOnDone is set, finishes the activity.
 */
package net.evvotec.sync.ui.tasks;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.BaseActivity;
import net.evvotec.sync.ui.dialogs.ProgressDialogFragment;

public class ProgressFinishTask extends BaseProgressTask
{
	private final boolean			finishOnDone;

	public ProgressFinishTask(final BaseActivity activity, final boolean finishOnDone, final boolean showProgress)
	{
		this.activity = activity;

		this.finishOnDone = finishOnDone;

		if (showProgress) {
			progressDialog = ProgressDialogFragment.newInstance(R.string.progress_dialog_text);
		}
	}

	@Override
	protected Void doInBackground(final Void... voids)
	{
		return null;
	}

	@Override
	protected void onPostExecute(final Void result)
	{
		super.dismissProgress(result);

		if (finishOnDone) {
			activity.finish();
		}
	}

}
