/*
 * Base for background tasks that show a progress dialog while they run. A dialog assigned before
 * execution is shown in onPreExecute against the held activity, and dismissProgress runs the base
 * post-execute step and then closes the dialog if there is one.
 */
package net.evvotec.sync.ui.tasks;

import android.os.AsyncTask;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.BaseActivity;
import net.evvotec.sync.ui.dialogs.ProgressDialogFragment;

public abstract class BaseProgressTask extends AsyncTask<Void, Void, Void>
{
	protected BaseActivity						activity;
	protected ProgressDialogFragment 	progressDialog;

	public BaseProgressTask()
	{
	}

	public BaseProgressTask(final BaseActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Must be called before execute, because onPreExecute only shows a dialog that is already
	 * assigned.
	 */
	protected void showProgressDialog()
	{
		progressDialog = ProgressDialogFragment.newInstance(R.string.progress_dialog_text);
	}

	protected void dismissProgress(final Void result)
	{
		super.onPostExecute(result);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		if (progressDialog != null) {
			progressDialog.show(activity);
		}
	}
}
