/*
 * Runs SyncDao.insertUploadRecord with the FilePath given at construction, once for each call to
 * run.
 */
package net.evvotec.sync.db;

import net.evvotec.sync.model.FilePath;

class FileNodeRemovalTask implements Runnable {

    final FilePath fileNode;

    FileNodeRemovalTask(FilePath fileNode) {
        this.fileNode = fileNode;
    }

    @Override
    public void run() {
        SyncDao.insertUploadRecord(fileNode);
    }
}
