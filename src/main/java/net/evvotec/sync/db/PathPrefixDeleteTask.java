package net.evvotec.sync.db;

import android.content.ContentResolver;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;

/**
 * Deletes elements rows whose path_lowercase equals the lowercased prefix or lies below it.
 */
class PathPrefixDeleteTask implements Runnable {

    final String pathPrefix;

    PathPrefixDeleteTask(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    @Override
    public void run() {
        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();
        // The match covers the path itself and its children only, so "/a" leaves "/ab" alone. "%" and
        // "_" inside the prefix act as wildcards.
        String lowerPrefix = PathUtils.toLowerCasePath(pathPrefix);
        String childPattern = (lowerPrefix.endsWith("/") ? lowerPrefix : lowerPrefix + "/") + "%";
        cr.delete(ElementsContract.ELEMENTS_URI,
                  "path_lowercase = ? OR path_lowercase LIKE ?",
                  new String[]{lowerPrefix, childPattern});
        String tag = SyncDao.LOG_TAG;
    }
}
