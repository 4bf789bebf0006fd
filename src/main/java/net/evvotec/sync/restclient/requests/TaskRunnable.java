/*
 * Runnable whose run cancels the uploadRequest held by the given GalleryUploadRequest.
 */
package net.evvotec.sync.restclient.requests;

class TaskRunnable
implements Runnable {
    final GalleryUploadRequest target;

    TaskRunnable(GalleryUploadRequest target) {
        this.target = target;
    }

    @Override
    public void run() {
        this.target.uploadRequest.cancel2();
    }
}
