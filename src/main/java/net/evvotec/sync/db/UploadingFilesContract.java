/*
 * Names the URI and four columns of the uploading-files table that SyncDao inserts, lists and
 * deletes by local file path.
 */
package net.evvotec.sync.db;

import android.net.Uri;

public interface UploadingFilesContract {

    Uri UPLOADING_FILES_URI = SyncProvider.BASE_URI.buildUpon().appendPath("uploadingFiles").build();

    String UPLOADING_FILES_COL_FILE_PATH = "file_path";

    String UPLOADING_FILES_COL_SERVER_PATH = "server_path";

    String UPLOADING_FILES_COL_SERVER_LINK_PATH = "server_link_path";

    String UPLOADING_FILES_COL_SALT = "upload_salt";
}
