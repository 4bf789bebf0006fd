/*
 * Replaces every elements row of one structure. A batch deletes rows whose structure_path equals
 * structurePath exactly, with no lowercasing. It then appends one insert per SyncItem and applies
 * everything through the provider's single-transaction applyBatch. On success broadcastBatch
 * receives the path and the same list. On RemoteException or OperationApplicationException the
 * stack trace is printed and nothing is broadcast.
 */
package net.evvotec.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

class StructureReplaceTask implements Runnable {

    final String structurePath;
    /**
     * Raw list. Elements are cast to SyncItem while the operations are built, so a wrong element
     * type throws before the database is touched.
     */
    final ArrayList elements;

    StructureReplaceTask(String structurePath, ArrayList elements) {
        this.structurePath = structurePath;
        this.elements = elements;
    }

    @Override
    public void run() {
        // This delete runs as the first operation of the batch, in one transaction with the inserts.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(ElementsContract.ELEMENTS_URI)
                                               .withSelection("structure_path=?",
                                                              new String[]{structurePath})
                                               .build());
        // Insert order follows list order, and every insert runs after the delete. For example,
        // three items give a batch of four operations.
        for (SyncItem syncItem : (ArrayList<SyncItem>) elements) {
            operations.add(SyncDao.buildInsertOperation(syncItem));
        }

        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();

        try {
            // An empty elements list gives a delete-only batch, and the broadcast still fires.
            cr.applyBatch("net.intermedia.securisync.ui.db", operations);
            StrucutreElementChangeReceiver.broadcastBatch(structurePath, elements);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
