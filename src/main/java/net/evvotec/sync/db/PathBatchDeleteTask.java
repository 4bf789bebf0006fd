/*
 * Passes the path array given at construction to SyncDao.deleteUploadingFiles when run.
 */
package net.evvotec.sync.db;

class PathBatchDeleteTask implements Runnable {

    final String[] paths;

    PathBatchDeleteTask(String[] paths) {
        this.paths = paths;
    }

    @Override
    public void run() {
        SyncDao.deleteUploadingFiles(paths);
    }
}
