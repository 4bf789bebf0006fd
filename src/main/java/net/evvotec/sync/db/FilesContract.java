/*
 * Gives the URIs of the file-record table and of its join with elements, plus their column names.
 * SyncDao keys each file row by the lower-cased remote path stored in FILES_COL_REVISION.
 */
package net.evvotec.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface FilesContract extends BaseColumns {

    Uri FILES_URI = SyncProvider.BASE_URI.buildUpon().appendPath("files").build();

    Uri FILES_JOIN_ELEMENTS_URI = SyncProvider.BASE_URI.buildUpon().appendPath("files_join_elements").build();

    String FILES_COL_USER_ID = "user_id";

    String FILES_COL_OLD_ID = "old_physical_filename";

    String FILES_COL_OLD_PARENT_ID = "old_server_sha_digest";

    String FILES_COL_ID = "physical_filename";

    String FILES_COL_REVISION = "server_filename";

    String FILES_COL_PARENT_ID = "sha_digest";

    String FILES_COL_SIZE = "server_size";
}
