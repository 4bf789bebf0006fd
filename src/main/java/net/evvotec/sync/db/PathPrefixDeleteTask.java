package net.evvotec.sync.db;

import android.content.ContentResolver;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;

/**
 * Deletes elements rows whose path_lowercase starts with the lowercased prefix.
 */
class PathPrefixDeleteTask implements Runnable {

    final String pathPrefix;

    PathPrefixDeleteTask(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    @Override
    public void run() {
        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();
        // The match is plain text, so "/a" also removes "/ab" and its children. "%" and "_" inside
        // the prefix act as wildcards.
        cr.delete(ElementsContract.ELEMENTS_URI,
                  "path_lowercase LIKE ?",
                  new String[]{PathUtils.toLowerCasePath(pathPrefix)+"%"});
        String tag = SyncDao.LOG_TAG;
    }
}
