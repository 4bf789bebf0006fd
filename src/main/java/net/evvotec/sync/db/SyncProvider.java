/*
 * A ContentProvider over SyncDatabaseHelper's database, exposing the elements, files,
 * downloadingFiles and uploadingFiles tables, plus a join of files with elements. createQuery
 * turns a URI into a SelectionBuilder holding the table and, for the numeric-id forms, an _id
 * filter. query, update and delete add the caller's selection to that builder and run it, while
 * insert picks its table from the matcher directly. Writes notify observers on the URI given, and
 * query registers its cursor on that URI. applyBatch wraps the base implementation in one
 * transaction.
 */
package net.evvotec.sync.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class SyncProvider extends ContentProvider {

    /**
     * Root content URI for the authority used in every matcher entry below.
     */
    static final Uri BASE_URI = Uri.parse("content://net.intermedia.securisync.ui.db");

    /**
     * Set in onCreate. Every operation gets its database from this helper.
     */
    private SyncDatabaseHelper dbHelper;

    /**
     * The hundreds digit groups codes by table. The plus-one code is the single-row form ending in
     * a numeric id.
     */
    private static final UriMatcher uriMatcher;
    private static final int ELEMENTS = 100;
    private static final int ELEMENTS_ID = 101;

    private static final int FILES = 200;
    private static final int FILES_ID = 201;
    private static final int FILES_JOIN_ELEMENTS = 202;

    private static final int DOWNLOADING_FILES = 300;
    private static final int DOWNLOADING_FILES_ID = 301;

    private static final int UPLOADING_FILES = 400;
    private static final int UPLOADING_FILES_ID = 401;

    static {
        // NO_MATCH is returned for unregistered URIs. These then reach the default branches below
        // and throw UnsupportedOperationException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "elements",
                          ELEMENTS);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "elements/#",
                          ELEMENTS_ID);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "files",
                          FILES);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "files/#",
                          FILES_ID);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "files_join_elements",
                          FILES_JOIN_ELEMENTS);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "downloadingFiles",
                          DOWNLOADING_FILES);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "downloadingFiles/#",
                          DOWNLOADING_FILES_ID);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "uploadingFiles",
                          UPLOADING_FILES);
        uriMatcher.addURI("net.intermedia.securisync.ui.db",
                          "uploadingFiles/#",
                          UPLOADING_FILES_ID);
    }

    /**
     * Two switches. The first adds the _id filter, and the second picks the table. For example,
     * files/42 gives FILES_ID, so the builder has _id=? with 42 on table files. An unknown URI
     * throws before any database access.
     */
    private static SelectionBuilder createQuery(Uri uri) {
        SelectionBuilder query = new SelectionBuilder();
        int uriMatched = uriMatcher.match(uri);
        switch (uriMatched) {
            case ELEMENTS_ID:
            case FILES_ID:
            case DOWNLOADING_FILES_ID:
            case UPLOADING_FILES_ID:
                // ContentUris.parseId reads the last path segment as a long. This is the final
                // statement of the switch, so no break is needed.
                query.where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        }
        switch (uriMatched) {
            case ELEMENTS:
            case ELEMENTS_ID:
                query.table("elements");
                break;
            case FILES:
            case FILES_ID:
                query.table("files");
                break;
            case FILES_JOIN_ELEMENTS:
                // The join pairs files.server_filename with elements.path_lowercase. The tasks
                // write both as lowercased paths, so rows match on the same path.
                query.tableJoin("files", "elements");
                query.joinOn("server_filename", "path_lowercase");
                break;
            case DOWNLOADING_FILES:
            case DOWNLOADING_FILES_ID:
                query.table("downloadingFiles");
                break;
            case UPLOADING_FILES:
            case UPLOADING_FILES_ID:
                query.table("uploadingFiles");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return query;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SyncDatabaseHelper(getContext());
        // Returning true reports the provider as loaded. The helper itself is not asked for a
        // database here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SelectionBuilder createQuery = createQuery(uri);
        // The caller's selection and arguments are added after any _id filter from createQuery.
        createQuery.where(selection, selectionArgs);
        Cursor cursor = createQuery.query(db, projection, order);

        if (cursor != null) {
            // The cursor then watches this URI, which insert, update and delete notify.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs get dir types and id URIs get item types. The join reports the same dir
        // type as files.
        switch (uriMatcher.match(uri)) {
            case ELEMENTS:
                return "vnd.android.cursor.dir/vnd.whitelabel.sync.elements";
            case ELEMENTS_ID:
                return "vnd.android.cursor.item/vnd.whitelabel.sync.elements/#";
            case FILES:
            case FILES_JOIN_ELEMENTS:
                return "vnd.android.cursor.dir/vnd.whitelabel.sync.files";
            case FILES_ID:
                return "vnd.android.cursor.item/vnd.whitelabel.sync.files/#";
            case DOWNLOADING_FILES:
                return "vnd.android.cursor.dir/vnd.whitelabel.sync.downloadingFiles";
            case DOWNLOADING_FILES_ID:
                return "vnd.android.cursor.item/vnd.whitelabel.sync.downloadingFiles/#";
            case UPLOADING_FILES:
                return "vnd.android.cursor.dir/vnd.whitelabel.sync.uploadingFiles";
            case UPLOADING_FILES_ID:
                return "vnd.android.cursor.item/vnd.whitelabel.sync.uploadingFiles/#";
            default:
                throw new UnsupportedOperationException("Unknown uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only collection URIs insert. The id forms throw, and so does the join, which falls to
        // the default branch.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long recordId;
        Uri newUri;
        switch (uriMatcher.match(uri)) {
            case ELEMENTS:
                // insertOrThrow throws SQLException on a failed insert instead of returning -1.
                recordId = db.insertOrThrow("elements", null, values);
                newUri = ContentUris.withAppendedId(ElementsContract.ELEMENTS_URI, recordId);
                // Observers of the URI passed in are notified, not the new row URI. False means no
                // network sync is requested.
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case FILES:
                recordId = db.insertOrThrow("files", null, values);
                newUri = ContentUris.withAppendedId(FilesContract.FILES_URI, recordId);
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case DOWNLOADING_FILES:
                recordId = db.insertOrThrow("downloadingFiles", null, values);
                newUri = ContentUris.withAppendedId(DownloadingFilesContract.DOWNLOADING_FILES_URI, recordId);
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case UPLOADING_FILES:
                // CONFLICT_REPLACE removes any row that conflicts with the new values and inserts
                // in its place, so a repeated key replaces the row instead of failing.
                recordId = db.insertWithOnConflict("uploadingFiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                newUri = ContentUris.withAppendedId(UploadingFilesContract.UPLOADING_FILES_URI, recordId);
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case ELEMENTS_ID:
            case FILES_ID:
            case DOWNLOADING_FILES_ID:
            case UPLOADING_FILES_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SelectionBuilder createQuery = createQuery(uri);
        createQuery.where(selection, selectionArgs);
        int recordsCount = createQuery.delete(db);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return recordsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SelectionBuilder createQuery = createQuery(uri);
        createQuery.where(selection, selectionArgs);
        int recordsCount = createQuery.update(db, values);
        // Like delete, this notifies even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return recordsCount;
    }

    /**
     * The whole batch runs in one transaction, so a failing operation leaves the tables as they
     * were before the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The base implementation sends each operation back to this provider's insert, update
            // and delete. These use the same writable database from dbHelper, so they join the
            // open transaction. Their change notifications go out during the batch, before the
            // commit.
            ContentProviderResult[] results = super.applyBatch(operations);
            // Only reached when no operation threw. Without it, endTransaction rolls every
            // operation back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Commits if the transaction was marked successful, and otherwise rolls back. An
            // exception from the batch still reaches the caller.
            db.endTransaction();
        }
    }

}
