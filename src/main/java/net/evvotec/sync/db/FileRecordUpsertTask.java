/*
 * Writes a batch of FileInfo records into the files table, keyed by lowercased remote path. Each
 * record is first tried as an update. Records that match no row are queued and added in one
 * bulkInsert after the loop. Only the records that updated an existing row are reported through
 * FileRecordChangeReceiver.broadcastUpdateBatch. Each update is its own provider call, so the
 * batch is not one transaction.
 */
package net.evvotec.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;

class FileRecordUpsertTask implements Runnable {

    /**
     * Raw list. The loop in run casts each element to FileInfo, so any other element type throws
     * ClassCastException partway through the batch.
     */
    final List fileInfos;

    FileRecordUpsertTask(List fileInfos) {
        this.fileInfos = fileInfos;
    }

    @Override
    public void run() {
        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();

        ArrayList affectedFiles = new ArrayList<>();
        ArrayList newlyReservedFiles = new ArrayList<>();
        ArrayList newValues = new ArrayList<>();

        int updateCount;

        for (FileInfo fileInfo : (List<FileInfo>) fileInfos) {
            // The row key is the lowercased getRemotePath() value. It is also what gets stored as
            // server_filename on insert.
            String path = PathUtils.toLowerCasePath(fileInfo.getRemotePath());
            ContentValues values = new ContentValues();

            values.put("old_physical_filename", fileInfo.getRemoteId());
            values.put("old_server_sha_digest", fileInfo.getParentId());
            values.put("physical_filename", fileInfo.getPath());
            values.put("sha_digest", fileInfo.getHash());
            values.put("server_size", Long.valueOf(fileInfo.getSize()));

            updateCount = cr.update(FilesContract.FILES_URI,
                                    values,
                                    "server_filename=?",
                                    new String[]{path});

            // Zero means no row has this key. The same ContentValues, already holding the update
            // columns, gains user_id and the key and is queued. Two records with the same
            // lowercased path that are both new are each queued, because no insert runs before the
            // loop ends.
            if (updateCount == 0) {
                values.put("user_id", fileInfo.getId());
                values.put("server_filename", path);
                newValues.add(values);
            } else {
                // The two lists stay index-aligned: the FileInfo and its lowercased path go in at
                // the same position.
                affectedFiles.add(fileInfo);
                newlyReservedFiles.add(path);
            }
        }

        ContentValues[] bulkRecord = new ContentValues[newValues.size()];
        bulkRecord = (ContentValues[]) newValues.toArray(bulkRecord);

        // Runs after every update, with an empty array when all records matched.
        cr.bulkInsert(FilesContract.FILES_URI, bulkRecord);
        // Rows added by the bulkInsert above are not part of this broadcast.
        FileRecordChangeReceiver.broadcastUpdateBatch(newlyReservedFiles, affectedFiles);
    }
}
