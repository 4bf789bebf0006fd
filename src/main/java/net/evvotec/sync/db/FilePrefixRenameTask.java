package net.evvotec.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.path.PathUtils;

/**
 * Moves every files row whose lowercased server_filename begins with oldPrefix under newPrefix.
 * For example, "/docs" to "/work" turns "/docs/a.txt" into "/work/a.txt".
 */
class FilePrefixRenameTask implements Runnable {

    final String oldPrefix;
    final String newPrefix;

    FilePrefixRenameTask(String oldPrefix, String newPrefix) {
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
    }

    @Override
    public void run() {
        String oldPrefixLowerCase = PathUtils.toLowerCasePath(oldPrefix);
        String newPrefixLowerCase = PathUtils.toLowerCasePath(newPrefix);

        ContentResolver cr = SyncAppManager.getAppContext().getContentResolver();
        Cursor c = null;
        try {
            // In LIKE, "%" and "_" inside the prefix act as wildcards, and ASCII case is ignored.
            // A matched row may therefore lie outside the prefix, as may a sibling such as "/ab" for
            // "/a", so rows that are not the prefix or below it are skipped.
            c = cr.query(FilesContract.FILES_URI,
                         new String[]{"server_filename"},
                         "server_filename LIKE ?",
                         new String[]{oldPrefixLowerCase + "%"},
                         null);

            if (c != null && c.moveToFirst()) {
                String fileRemotePath;

                // One ContentValues is reused for every row and cleared after each update.
                ContentValues cv = new ContentValues();
                do {
                    fileRemotePath = c.getString(0);
                    if (!PathUtils.isSameOrBelow(fileRemotePath, oldPrefixLowerCase)) {
                        continue;
                    }
                    // Only the leading prefix is replaced, so repeated path segments further down stay intact
                    cv.put("server_filename",
                           fileRemotePath.startsWith(oldPrefixLowerCase)
                                   ? newPrefixLowerCase + fileRemotePath.substring(oldPrefixLowerCase.length())
                                   : fileRemotePath.replace(oldPrefixLowerCase, newPrefixLowerCase));
                    // Each row is updated on its own, with no enclosing transaction. Each update
                    // triggers its own change notification.
                    cr.update(FilesContract.FILES_URI,
                              cv,
                              "server_filename=?",
                              new String[]{fileRemotePath});
                    cv.clear();
                } while (c.moveToNext());
            }

        } finally {
            // The cursor is closed even if an update throws.
            if (c != null) {
                c.close();
            }
        }
    }
}
