/*
 * Defines the URI and columns of the element table, which holds one row per SyncItem. SyncDao
 * writes each row in buildInsertOperation, rebuilds items in readElement and groups rows under
 * their parent by structure_path.
 */
package net.evvotec.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ElementsContract extends BaseColumns {

    Uri ELEMENTS_URI = SyncProvider.BASE_URI.buildUpon().appendPath("elements").build();

    String ELEMENTS_COL_STRUCTURE_PATH = "structure_path";

    String ELEMENTS_COL_LINK_PATH = "link_path";

    String ELEMENTS_COL_ABSOLUTE_PATH = "path";

    String ELEMENTS_COL_ABSOLUTE_PATH_LOWERCASE = "path_lowercase";

    String ELEMENTS_COL_PATH = "name";

    String ELEMENTS_COL_ROOT_OFFLINE_MARK = "root_offline_mark";

    String ELEMENTS_COL_CHILD_OFFLINE_MARK = "child_offline_mark";

    String ELEMENTS_COL_TYPE = "type";

    /**
     * These are the values stored in ELEMENTS_COL_TYPE. readElement builds a folder only for
     * TYPE_FOLDER and treats any other value as a file.
     */
    static String TYPE_FOLDER = "folder";

    static String TYPE_FILE = "file";

    String ELEMENTS_COL_SHARING = "sharing";

    public static final String ELEMENTS_COL_PERMISSION = "permission";

    public static final String ELEMENTS_COL_OWNER_NAME = "owner_name";

    String ELEMENTS_COL_SIZE = "size";

    String ELEMENTS_COL_MOFIFICATION_DATE_MILLIS = "modification_date_millis";
}
