/*
 * Replaces the elements row for one SyncItem. One batch deletes rows whose path_lowercase equals
 * the item's lowercased relative path, then adds the insert built by SyncDao.buildInsertOperation.
 * The batch is applied through the provider's transactional applyBatch. On success broadcastInsert
 * is sent with the original-case path. On RemoteException or OperationApplicationException the
 * stack trace is printed and nothing is broadcast.
 */
package net.evvotec.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

class StructureElementSaveTask implements Runnable {

    final SyncItem element;

    StructureElementSaveTask(SyncItem element) {
        this.element = element;
    }

    @Override
    public void run() {
        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The delete comes before the insert so the old row for this path is gone when the new one
        // is written.
        operations.add(ContentProviderOperation.newDelete(ElementsContract.ELEMENTS_URI)
                               .withSelection("path_lowercase=?",
                                              new String[]{PathUtils.toLowerCasePath(element.getRelativePath())})
                               .build());
        operations.add(SyncDao.buildInsertOperation(element));

        try {
            // SyncProvider runs the batch in one transaction, so the two operations succeed or
            // fail together.
            cr.applyBatch("net.intermedia.securisync.ui.db", operations);
            StrucutreElementChangeReceiver.broadcastInsert(element.getRelativePath(), element);
        } catch (RemoteException | OperationApplicationException e) {
            // The failure is only printed, so the caller is not told the row was left unchanged.
            e.printStackTrace();
        }
    }
}
