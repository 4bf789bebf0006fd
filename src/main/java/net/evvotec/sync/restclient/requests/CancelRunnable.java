/*
 * Runnable that, when run, calls cancel on the held FileUploadTask's currentRequest2.
 */
package net.evvotec.sync.restclient.requests;

class CancelRunnable implements Runnable {
    final FileUploadTask task;

    CancelRunnable(FileUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.currentRequest2.cancel();
    }
}
