/*
 * Deletes locally cached copies of synced files on a background thread. In offline mode it takes
 * the records marked offline, resets the cache's sync state, zeroes both offline mark columns
 * through the elements content provider and marks the app ready before deleting. Otherwise it
 * takes the non-offline records. With a nonzero maxBytes it totals the sizes of the files that
 * exist and stops deleting once the overshoot is recovered; with maxBytes at zero every listed
 * file that exists is deleted.
 */
package net.evvotec.sync.files;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.ElementsContract;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.listing.ListingItem;

public class OfflineCleanupTask extends AsyncTask<Void, Void, Void> {
    private final String tag = OfflineCleanupTask.class.getSimpleName();

    public final boolean offline;
    public final List<ListingItem> excluded = null;
    public final long maxBytes;

    /**
     * Sum of the sizes of the existing files seen in the byte-budget branch; it starts at zero, so
     * totalBytesRemoved equals maxBytes whenever that branch is skipped.
     */
    private long bytesCounted;

    public OfflineCleanupTask(boolean offline) {
        this.offline = offline;
        this.maxBytes = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<FileInfo> fileInfos;
        if (offline) {
            fileInfos = SyncDao.getOfflineFileRecords();
            SyncCache.getInstance().resetSyncState();
            // reset flags
            ContentValues values = new ContentValues();
            values.put("root_offline_mark", 0);
            values.put("child_offline_mark", 0);
            // The update passes no selection, so the zeroed marks carry no row filter; it runs
            // before setReady, so the ready flag is set only after the marks are written.
            SyncAppManager.getAppContext().getContentResolver().update(ElementsContract.ELEMENTS_URI, values, null, null);
            SyncAppManager.getInstance().setReady(true);
        } else {
            if (maxBytes == 0L) {
                fileInfos = SyncDao.getNonOfflineFileRecords();
            } else {
                List<FileInfo> nudFileInfos =  SyncDao.getNonOfflineFileRecords();
                List<FileInfo> mnOfflineInfos = new ArrayList<>();
                for (FileInfo fileInfo : nudFileInfos) {
                    // getRemotePath() is used as the local file path; a null one yields an
                    // empty path.
                    File f = new File(fileInfo.getRemotePath() == null ? "" : fileInfo.getRemotePath());
                    if (f.exists()) {
                        bytesCounted += f.length();
                        mnOfflineInfos.add(fileInfo);
                    }
                }
                FileListUtils.sortByModificationDate(mnOfflineInfos);
                fileInfos = mnOfflineInfos;
            }
        }
        // A negative value means the counted bytes exceed the budget: with maxBytes 100 and 150
        // bytes counted it is -50, and the loop below deletes files until it climbs back to zero
        // or above.
        long totalBytesRemoved = maxBytes - bytesCounted;
        if (totalBytesRemoved < 0L || maxBytes == 0L) {
            for (FileInfo fileInfo : fileInfos) {
                boolean excluded = false;
                // Excluded paths are compared case-insensitively with each record's remote path,
                // and a match keeps that file.
                if (this.excluded != null) {
                    for (ListingItem li : this.excluded) {
                        if (li.getPath().equalsIgnoreCase(fileInfo.getRemotePath())) {
                            excluded = true;
                            break;
                        }
                    }
                }
                if (excluded) {
                    continue;
                }
                /* perform delete */
                File f = new File(fileInfo.getPath() == null ? "" : fileInfo.getPath());
                if (f.exists()) {
                    long skipped = f.length();
                    long deleted = f.length();
                    // Each deleted file's size is added back; in the example above, deleting a
                    // 60-byte file moves -50 to 10.
                    totalBytesRemoved += skipped;
                    FileUtils.deleteAllCachedFor(fileInfo.getRemotePath());

                    // Only a byte budget ends the loop early; with maxBytes at zero every
                    // non-excluded existing file is deleted.
                    if (maxBytes != 0L) {
                        if (totalBytesRemoved >= 0L) {
                            break;
                        }
                    }
                } else continue;
            }
        }
        return null;
    }

}
