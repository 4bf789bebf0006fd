/*
 * Base for work that streams a result through a reliable pipe: the subclass writes into
 * getWritePipe while a caller reads getReadPipe. With needAsyncTask, createResult runs on the
 * AsyncTask thread pool and onPostExecute passes its exception to finish; otherwise the subclass
 * calls finish itself. Both finish and cancellation end in closePipes, which stops the AsyncTask
 * and closes the write end normally, or closes both ends with the error message.
 */
package net.evvotec.sync.documentprovider;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

@TargetApi(19)
public abstract class PipeTask implements CancellationSignal.OnCancelListener {

	private ParcelFileDescriptor readPipe;
	private ParcelFileDescriptor writePipe;

	private BackgroundCallTask asyncTask;

	public PipeTask(CancellationSignal cancellationSignal, boolean needAsyncTask) throws IOException {
		// A reliable pipe lets the reading side learn whether the writer closed normally or with
		// an error.
		final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
		readPipe = pipe[0];
		writePipe = pipe[1];

		if (cancellationSignal != null) {
			cancellationSignal.setOnCancelListener(this);
		}

		if (needAsyncTask) {
			asyncTask = new BackgroundCallTask();
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void closePipes(String errorMessage) {
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}

		if (errorMessage != null) {
			if (writePipe != null) {
				try {
					writePipe.closeWithError(errorMessage);
				} catch (IOException e) {
					// ignored
				}
			}
		} else {
			try {
				if (writePipe != null) {
					writePipe.close();
				}
			} catch (IOException e) {
				// ignored
			}
		}

		// On success the read end stays open, since the caller that took getReadPipe owns it.
		if (errorMessage != null && readPipe != null) {
			try {
				readPipe.closeWithError(errorMessage);
			} catch (IOException e) {
				// ignored
			}
		}
	}

	public ParcelFileDescriptor getReadPipe() {
		return readPipe;
	}

	public ParcelFileDescriptor getWritePipe() {
		return writePipe;
	}

	protected void finish(Exception exception) {
		closePipes(exception == null ? null : exception.getMessage());
	}

	@Override
	public void onCancel() {
		closePipes(null);
	}

	protected abstract Exception createResult();

	private class BackgroundCallTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			return createResult();
		}

		@Override
		protected void onPostExecute(Exception exception) {
			finish(exception);
		}
	}
}
