/*
 * Defines the content URI and column names for the downloading-files table. SyncDao reads a row's
 * salt, last block and three length columns into a FileEntry, and it finds or deletes rows by the
 * lower-cased path stored under DOWNLOADING_FILES_LAST_REVISION.
 */
package net.evvotec.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DownloadingFilesContract extends BaseColumns {

    /**
     * Built on SyncProvider.BASE_URI with one extra path segment.
     */
    Uri DOWNLOADING_FILES_URI = SyncProvider.BASE_URI.buildUpon().appendPath("downloadingFiles").build();

    public static final String DOWNLOADING_FILES_LAST_REVISION = "downloading_server_filename";

    public static final String DOWNLOADING_FILES_TOTAL_DATA_LENGTH = "total_data_length";

    public static final String DOWNLOADING_FILES_DOWNLOADED_DATA_LENGTH = "downloaded_data_length";

    public static final String DOWNLOADING_FILES_DOWNLOADED_ENCRYPTED_DATA_LENGTH = "downloaded_encrypted_data_length";

    public static final String DOWNLOADING_FILES_LAST_DOWNLOADED_BLOCK = "last_downloaded_block";

    public static final String DOWNLOADING_FILES_SALT = "download_salt";
}
