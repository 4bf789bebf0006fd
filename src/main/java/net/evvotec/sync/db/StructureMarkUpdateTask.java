/*
 * Copies one SyncItem's two timestamp flags into its elements row, matched by lowercased relative
 * path. isOffline() goes to root_offline_mark and isPaused() to child_offline_mark, each as 1 or
 * 0. A broadcastUpdate follows only when a row was changed.
 */
package net.evvotec.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

class StructureMarkUpdateTask implements Runnable {

    final SyncItem element;

    StructureMarkUpdateTask(SyncItem element) {
        this.element = element;
    }

    @Override
    public void run() {
        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();
        ContentValues cv = new ContentValues();
        // The booleans are stored as integers, for example isOffline() true gives 1.
        cv.put("root_offline_mark", element.getTimestamp().isOffline() ? 1 : 0);
        cv.put("child_offline_mark", element.getTimestamp().isPaused() ? 1 : 0);

        int updatedCount = cr.update(ElementsContract.ELEMENTS_URI,
                                     cv,
                                     "path_lowercase = ?",
                                     new String[]{PathUtils.toLowerCasePath(element.getRelativePath())});

        // Zero means no row had this path. No row is created and no broadcast is sent.
        if (updatedCount > 0) {
            StrucutreElementChangeReceiver.broadcastUpdate(element.getRelativePath(), element);
        }
    }
}
