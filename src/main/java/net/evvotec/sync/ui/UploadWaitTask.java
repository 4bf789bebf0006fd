/*
 * Background task that shows a progress dialog while the upload screen's pending futures complete,
 * then moves on to the storage permission request. doInBackground waits on each future in turn,
 * and onPostExecute dismisses the dialog and calls requestStoragePermission, so the permission
 * step starts only after the wait ends.
 */
package net.evvotec.sync.ui;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.evvotec.sync.ui.tasks.BaseProgressTask;

class UploadWaitTask extends BaseProgressTask {
    final SelectUploadLocationActivity uploadActivity;

    UploadWaitTask(SelectUploadLocationActivity selectUploadLocationActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.uploadActivity = selectUploadLocationActivity;
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            for (Future<?> future : (Iterable<Future<?>>) this.uploadActivity.pendingFutures) {
                future.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.dismissProgress(result);
        SelectUploadLocationActivity.requestStoragePermission(this.uploadActivity);
    }
}
