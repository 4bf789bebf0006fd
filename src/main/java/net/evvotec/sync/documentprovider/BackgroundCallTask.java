/*
 * Runs the owning PipeTask's createResult off the main thread, then passes the returned exception,
 * or null, to that task's finish on the UI thread.
 */
package net.evvotec.sync.documentprovider;

import android.os.AsyncTask;

class BackgroundCallTask extends AsyncTask<Void, Void, Exception> {

    final PipeTask owner;

    BackgroundCallTask(PipeTask task, SyncMarker marker) {
        this.owner = task;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return this.owner.createResult();
    }

    @Override
    protected void onPostExecute(Exception result) {
        this.owner.finish(result);
    }
}
