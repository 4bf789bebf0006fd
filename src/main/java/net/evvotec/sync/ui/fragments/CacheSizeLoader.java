/*
 * Sums, in the background, the on-disk bytes of SyncDao's non-offline file records and of its
 * offline records. Only files present at their recorded path add their length; missing files add
 * nothing.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;

import java.io.File;
import java.util.List;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileInfo;

class CacheSizeLoader extends androidx.loader.content.AsyncTaskLoader {
    public CacheSizeLoader(final Context context) {
        super(context);
    }

    private long computeTotalSize(final List fileRecords) {
        long totalSize = 0;
        for (final FileInfo fileRecord : (List<FileInfo>) fileRecords) {
            // A null path is replaced before the File is built, so no record makes the constructor
            // throw.
            final File cachedFile = new File(fileRecord.getPath() == null ? "" : fileRecord.getPath());
            if (cachedFile.exists()) {
                totalSize += cachedFile.length();
            }
        }
        return totalSize;
    }

    // loads the sizes of the cached and of the offline files
    @Override
    public Object loadInBackground() {
        final List nonOfflineFileRecords = SyncDao.getNonOfflineFileRecords();
        final Long cacheSize = computeTotalSize(nonOfflineFileRecords);
        final List offlineFileRecords = SyncDao.getOfflineFileRecords();
        final Long offlineCacheSize = computeTotalSize(offlineFileRecords);
        // Index 0 holds the cache total and index 1 the offline total; readers must use this
        // order.
        return new Long[]{cacheSize, offlineCacheSize};
    }
}
