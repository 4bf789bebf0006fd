/*
 * Creates and upgrades the app's SQLite schema of four tables: elements, files, downloadingFiles
 * and uploadingFiles. SQLiteOpenHelper calls onCreate when no database file exists yet, and
 * onUpgrade when the stored version is lower than 9. After onCreate builds the tables, it copies
 * rows from two older standalone databases into them and then deletes those databases. onUpgrade
 * switches on the stored version and falls through, so each step from that version up to the
 * version 8 step runs in order. Later steps depend on columns that earlier steps add.
 */
package net.evvotec.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.util.path.PathUtils;

/**
 * Holds no state of its own; SQLiteOpenHelper opens the file and picks onCreate or onUpgrade when
 * the database is first requested.
 */
public class SyncDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = SyncDatabaseHelper.class.getSimpleName();

    /** The elements table, as onCreate makes it and the version 8 step rebuilds it. */
    private static final String CREATE_ELEMENTS = "CREATE TABLE IF NOT EXISTS elements" +
            " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "structure_path TEXT," +
            "link_path TEXT," +
            "type TEXT," +
            "path TEXT," +
            "path_lowercase TEXT," +
            "name TEXT," +
            "sharing TEXT," +
            "size LONG," +
            "modification_date_millis LONG," +
            "permission TEXT," +
            "owner_name TEXT," +
            "root_offline_mark INTEGER NOT NULL DEFAULT 0," +
            "child_offline_mark INTEGER NOT NULL DEFAULT 0" +
            ");";

    public SyncDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored
        // version, so each increase needs a matching step at the end of the switch in onUpgrade.
        super(context, "securisyncinternal.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A SQLiteException from table creation is swallowed, and the legacy migration below is
        // still attempted either way.
        try {
            db.execSQL(CREATE_ELEMENTS);
            db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,old_physical_filename TEXT,old_server_sha_digest TEXT,physical_filename TEXT,server_filename TEXT,sha_digest TEXT,favorites_mark BOOLEAN,size LONG,server_size LONG,server_sha_digest TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadingFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloading_server_filename TEXT,download_salt TEXT,last_downloaded_block BLOB,total_data_length LONG,downloaded_data_length LONG,downloaded_encrypted_data_length LONG);");
            // Rows are keyed by file_path, so a second row with the same local path conflicts with
            // the first.
            db.execSQL("CREATE TABLE IF NOT EXISTS uploadingFiles (file_path TEXT PRIMARY KEY ,upload_salt TEXT,server_path TEXT,server_link_path TEXT);");
        } catch (SQLiteException e) {}

        // Move the data of the legacy elements database into the new one
        Context appContext = SyncAppManager.getAppContext();
        // Stays null unless the legacy database opens, and the finally block closes it only in
        // that case.
        SQLiteDatabase internalDatabase = null;

        try {
            try {
                // openOrCreateDatabase creates an empty file when no legacy database exists; the
                // query below then fails on the missing table, the failure is caught, and the file
                // is deleted afterwards.
                internalDatabase = appContext.openOrCreateDatabase(
                        "elements_db", Context.MODE_PRIVATE, null);
                internalDatabase.setLockingEnabled(true);
            } catch (SQLException e) {
                // A legacy file that cannot be opened is deleted, and the null reference skips the
                // copy.
                SyncAppManager.getAppContext().deleteDatabase("elements_db");
                internalDatabase = null;
            }

            if (internalDatabase != null) {
                // Reads every legacy column and picks the values by column name, so the order of
                // the legacy columns does not matter.
                Cursor cursor = internalDatabase.rawQuery("SELECT * FROM elements", new String[0]);
                try {
                if (cursor.moveToFirst()) {
                    do {
                        String structurePath = cursor.getString(cursor.getColumnIndex("structure_path"));
                        String linkPath = cursor.getString(cursor.getColumnIndex("link_path"));
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String sharing = cursor.getString(cursor.getColumnIndex("sharing"));
                        long size = cursor.getLong(cursor.getColumnIndex("size"));
                        String modificationDate = cursor.getString(cursor.getColumnIndex("modification_date"));
                        String permission = cursor.getString(cursor.getColumnIndex("permission"));
                        // Only rows of type file get their legacy text date converted to
                        // milliseconds; every other row, such as a folder, gets null.
                        Long modificationDateMillis = "file".equals(type)
                                ? ResponseUtils.parseShortDate(modificationDate) : null;

                        // Columns not listed here stay null, except the two offline marks, which
                        // take their default of 0.
                        db.execSQL("INSERT INTO elements (structure_path,link_path,type,path,name,sharing,size,modification_date_millis,permission) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                structurePath, linkPath, type, path, name,
                                sharing, size, modificationDateMillis, permission
                        });
                    } while (cursor.moveToNext());
                }
                } finally {
                    // The cursor is closed here even when an insert throws, before the outer
                    // finally closes the legacy database.
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            // legacy data that cannot be migrated is dropped
        } finally {
            if (internalDatabase != null) {
                internalDatabase.close();
            }
        }
        // Runs whether the copy succeeded, failed or was skipped, so the legacy data is read at
        // most once; rows inserted before a failure stay in the new table.
        appContext.deleteDatabase("elements_db");

        // Move the data of the legacy files database into the new one
        Context context = SyncAppManager.getAppContext();
        SQLiteDatabase filesDatabase = null;

        try {
            try {
                filesDatabase = context.openOrCreateDatabase("files_db",
                        Context.MODE_PRIVATE, null);
                filesDatabase.setLockingEnabled(true);
            } catch (SQLException e) {
                SyncAppManager.getAppContext().deleteDatabase("files_db");
                filesDatabase = null;
            }

            if (filesDatabase != null) {
                Cursor cursor = filesDatabase.rawQuery("SELECT * FROM files", new String[0]);
                try {
                if (cursor.moveToFirst()) {
                    do {
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        String physicalFilename = cursor.getString(cursor.getColumnIndex("physical_filename"));
                        String serverFilename = cursor.getString(cursor.getColumnIndex("server_filename"));
                        String shaDigest = cursor.getString(cursor.getColumnIndex("sha_digest"));
                        // The legacy value is read from the favourites_mark column and stored as 1
                        // or 0 in the new favorites_mark column.
                        boolean offlineMark = cursor.getInt(cursor.getColumnIndex("favourites_mark")) != 0;

                        db.execSQL("INSERT INTO files (user_id,physical_filename,server_filename,sha_digest,favorites_mark) VALUES (?, ?, ?, ?, ?)", new Object[]{
                                userId, physicalFilename, serverFilename, shaDigest, offlineMark ? 1 : 0
                        });
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            // legacy data that cannot be migrated is dropped
        } finally {
            if (filesDatabase != null) {
                filesDatabase.close();
            }
        }
        // As with the elements database, the legacy files database is removed whatever the copy
        // did.
        context.deleteDatabase("files_db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through so that every later upgrade step is applied as well
        switch (oldVersion) {
            // Versions 1 and 2 share this step, and both then fall through to every later case.
            case 1:
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadingFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloading_server_filename TEXT,download_salt TEXT,last_downloaded_block BLOB,total_data_length LONG,downloaded_data_length LONG,downloaded_encrypted_data_length LONG);");
            case 3:
                // These favorite columns are temporary: the version 8 step copies them into the
                // offline marks and rebuilds the table without them.
                db.execSQL("ALTER TABLE elements ADD COLUMN root_favorite_mark INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE elements ADD COLUMN child_favorite_mark INTEGER NOT NULL DEFAULT 0;");

                db.execSQL("ALTER TABLE files ADD COLUMN size LONG;");
                db.execSQL("ALTER TABLE files ADD COLUMN server_size LONG;");
                db.execSQL("ALTER TABLE files ADD COLUMN server_sha_digest TEXT;");
                db.execSQL("ALTER TABLE files ADD COLUMN old_physical_filename TEXT;");
                db.execSQL("ALTER TABLE files ADD COLUMN old_server_sha_digest TEXT;");

                // Carries each favorite from files over to elements: for every files row with
                // favorites_mark 1, all elements whose path or link_path equals its
                // server_filename get root_favorite_mark 1.
                Cursor cursor = null;
                try {
                    cursor = db.query("files", new String[] {"server_filename"}, "favorites_mark=?",
                            new String[] {String.valueOf(1)}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        // One ContentValues with the single key is reused for every update,
                        // because the value never changes.
                        values.put("root_favorite_mark", 1);

                        int serverFilenameIndex = cursor.getColumnIndex("server_filename");
                        do {
                            String filenameToUpdate = cursor.getString(serverFilenameIndex);
                            // For example, a favorite server_filename /AB/C/D marks both a row
                            // whose path is /AB/C/D and a row whose link_path is /AB/C/D.
                            db.update("elements", values, "path=? OR link_path=?",
                                    new String[]{filenameToUpdate, filenameToUpdate});
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            case 4:
                // The new path_lowercase column is filled for every row by the rebuild below,
                // which also derives link_path and structure_path again.
                db.execSQL("ALTER TABLE elements ADD COLUMN path_lowercase TEXT;");

                Cursor pathsCursor = null;
                try {
                    // Maps a folder's path to its link_path, so that elements whose paths could
                    // not be resolved can later be moved under that link.
                    HashMap<String, String> linkStructureMap = new HashMap<>();
                    ArrayList<String> wrongElementsList = new ArrayList<>();
                    ContentValues values = new ContentValues();

                    pathsCursor = db.query("elements", new String[]{
                            "type",
                            "name",
                            "path",
                            "link_path",
                            "structure_path"
                    }, null, null, null, null, null);
                    if (pathsCursor != null && pathsCursor.moveToFirst()) {
                        do {
                            String type = pathsCursor.getString(pathsCursor.getColumnIndex("type"));
                            String name = pathsCursor.getString(pathsCursor.getColumnIndex("name"));
                            String path = pathsCursor.getString(pathsCursor.getColumnIndex("path"));
                            String linkPath = pathsCursor.getString(pathsCursor.getColumnIndex("link_path"));
                            String structPath = pathsCursor.getString(pathsCursor.getColumnIndex("structure_path"));

                            // The first rule that matches wins: a path under the user root becomes
                            // its own link, then a link_path under the user root gives the
                            // structure path, then a structure path under the user root gives the
                            // link as structure path joined with name.
                            if (PathUtils.startsWithUserRoot(path)) {
                                linkPath = path;
                                structPath = PathUtils.getParentPath(path);
                            } else if (!TextUtils.isEmpty(linkPath) && PathUtils.startsWithUserRoot(linkPath)) {
                                structPath = PathUtils.getParentPath(linkPath);
                            } else if (!TextUtils.isEmpty(structPath) && PathUtils.startsWithUserRoot(structPath)) {
                                linkPath = PathUtils.join(null, new String[]{structPath, name});
                            } else {
                                // Rows that match no rule are recorded here, still get the
                                // fallback values in the update below, and are then fixed or
                                // deleted in the second loop.
                                wrongElementsList.add(path);
                                // Behave like it is a [path=/AB/C/D, link_path=/AB/C/D, name=D, structure_path=/AB/C]
                                structPath = PathUtils.getParentPath(path);
                                linkPath = path;
                            }

                            String loPath = PathUtils.toLowerCasePath(path);
                            values.put("path_lowercase", loPath);
                            values.put("link_path", linkPath);
                            values.put("structure_path", structPath);

                            // The same ContentValues is reused for each row; all three keys are
                            // overwritten every time, so no value carries over from the previous
                            // row, and every row that shares this path gets the same update.
                            db.update("elements", values, "path=?", new String[]{path});
                            //We need filesystem as it follows:
                            // /AB/C/linkA (/AB/C is link)
                            // /AB/C/D (/AB/C is folder)
                            // we add /AB/C with path==link_path to Map so in the final loop we can fix such links
                            if (type.equals("folder") && PathUtils.isInUserRoot(structPath)) {
                                // Only folders whose structure path lies in the user root are
                                // recorded, keyed by their original path.
                                linkStructureMap.put(path, linkPath);
                            }
                        } while (pathsCursor.moveToNext());
                    }
                    // go with a secondary loop: fix the wrong elements lying under a known folder, delete the rest
                    for (String wrongElementPath : wrongElementsList) {
                        // Set once a known folder prefix is found; if it stays false the row is
                        // deleted.
                        boolean updated = false;
                        Iterator<String> keys = linkStructureMap.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (PathUtils.startsWithIgnoreCase(wrongElementPath, key)) {
                                // For example, with key /AB/C mapped to link /L/C, the wrong path
                                // /AB/C/D becomes link_path /L/C + /D, which is /L/C/D, and
                                // structure_path is taken as getParentPath of that link.
                                String linksubpath = linkStructureMap.get(key) + wrongElementPath.substring(key.length());
                                String skey = PathUtils.toLowerCasePath(wrongElementPath);
                                values.put("path_lowercase", skey);
                                values.put("link_path", linksubpath);
                                values.put("structure_path", PathUtils.getParentPath(linksubpath));
                                db.update("elements", values, "path=?",
                                        new String[]{wrongElementPath});
                                updated = true;
                                // Stops at the first matching key in the HashMap's iteration
                                // order, which is unspecified when more than one key is a prefix.
                                break;
                            }
                        }

                        if (!updated) {
                            // A wrong element that lies under no recorded folder is removed from
                            // elements.
                            db.delete("elements", "path=?", new String[]{wrongElementPath});
                        }
                    }
                } catch (Throwable e) {
                    // elements that could not be processed keep their current values
                } finally {
                    if (pathsCursor != null) {
                        pathsCursor.close();
                    }
                }
            case 5:
                // The owner column is added empty for existing rows.
                db.execSQL("ALTER TABLE elements ADD COLUMN owner_name TEXT;");
            case 6:
                // IF NOT EXISTS leaves an existing uploadingFiles table untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS uploadingFiles (file_path TEXT PRIMARY KEY ,upload_salt TEXT,server_path TEXT,server_link_path TEXT);");
            case 7:
                Cursor modificationDateCursor = null;

                try {
                    // This step uses its own explicit transaction, so a failure can be rolled back
                    // on its own in the catch below.
                    db.execSQL("BEGIN TRANSACTION;");
                    db.execSQL("ALTER TABLE elements ADD COLUMN modification_date_millis LONG;");

                    // Only rows of type file are converted; other rows keep a null
                    // modification_date_millis, matching what the legacy migration in onCreate
                    // stores.
                    modificationDateCursor = db.query("elements", new String[]{"_id",
                            "modification_date"}, "type == ?", new String[]{"file"},
                            null, null, null);
                    if (modificationDateCursor != null && modificationDateCursor.moveToFirst()) {
                        do {
                            String _id = modificationDateCursor.getString(modificationDateCursor
                                    .getColumnIndex("_id"));
                            String date = modificationDateCursor.getString(modificationDateCursor
                                    .getColumnIndex("modification_date"));

                            // The old text date is parsed into milliseconds and written back to
                            // the row with the same _id.
                            long dateInMmillis = ResponseUtils.parseShortDate(date);
                            ContentValues updateCv = new ContentValues();
                            updateCv.put("modification_date_millis", dateInMmillis);

                            db.update("elements", updateCv, "_id = ?", new String[]{
                                    _id
                            });
                        } while (modificationDateCursor.moveToNext());
                    }

                    // The new column and all converted values become visible together at this
                    // commit.
                    db.execSQL("COMMIT;");
                } catch (SQLException exception) {
                    exception.printStackTrace();
                    // Undoes the added column and any values already written in this step, after
                    // which the switch still falls through to the version 8 step.
                    db.execSQL("ROLLBACK;");
                } finally {
                    if (modificationDateCursor != null) {
                        modificationDateCursor.close();
                    }
                }
            case 8:
                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    // The offline marks take over from the favorite marks, row by row, before the
                    // table is rebuilt.
                    db.execSQL("ALTER TABLE elements ADD COLUMN root_offline_mark INTEGER NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE elements ADD COLUMN child_offline_mark INTEGER NOT NULL DEFAULT 0;");
                    // Copies each row's own favorite value into its new offline column, so a row
                    // with child_favorite_mark 1 gets child_offline_mark 1.
                    db.execSQL("UPDATE elements SET child_offline_mark = child_favorite_mark;");
                    db.execSQL("UPDATE elements SET root_offline_mark = root_favorite_mark;");
                    // Renaming and rebuilding is the way to drop columns here: the rebuilt table
                    // has no favorite marks and no text modification_date.
                    db.execSQL("ALTER TABLE elements RENAME TO elements_backup;");

                    // A new elements table is created with the onCreate schema, and the listed
                    // columns and their rows are copied into it.
                    db.execSQL(CREATE_ELEMENTS);
                    // Copies only the columns in the current schema and keeps each row's _id, so
                    // the rows keep their identifiers in the new table.
                    db.execSQL("INSERT INTO elements (_id, " +
                            "structure_path, link_path, " +
                            "type, path, path_lowercase, " +
                            "name, sharing, size, " +
                            "modification_date_millis, permission, " +
                            "owner_name, root_offline_mark, " +
                            "child_offline_mark) SELECT _id, " +
                            "structure_path, link_path, " +
                            "type, path, path_lowercase, " +
                            "name, sharing, size, " +
                            "modification_date_millis, permission, " +
                            "owner_name, root_offline_mark, " +
                            "child_offline_mark FROM  elements_backup;");
                    // Removing the backup leaves elements as the only copy, with exactly the
                    // columns of CREATE_ELEMENTS.
                    db.execSQL("DROP TABLE elements_backup");
                    db.execSQL("COMMIT;");
                } catch (SQLException exception) {
                    exception.printStackTrace();
                    // On failure the rename, the new columns and the copied marks are all undone,
                    // so the earlier elements table stays in place.
                    db.execSQL("ROLLBACK;");
                }
        }
    }
}
