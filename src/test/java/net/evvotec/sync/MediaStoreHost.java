/*
 * Backs the MediaStore authority with in-memory SQLite: images and video tables and thumbnail
 * tables that nothing here fills. addImage writes a real file, then inserts its row through the
 * resolver, so install must come first. Each URI maps to a table by its path segments; insert
 * notifies on the new row's URI, while delete and update change nothing and return 0.
 */
package net.evvotec.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore (Robolectric has none): image and video rows over files in shared
 * storage, and their (empty) thumbnail tables, queried with the caller's selection; an insert
 * notifies the collection's observers.
 */
public final class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    /** Brings the media provider up on the device. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A photo taken now: the file in DCIM/Camera and its row; the row's URI. */
    public static Uri addImage(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        // An existing file of the same name is overwritten, yet a new row is inserted each time,
        // so one file can have two rows.
        Files.write(file.toPath(), data);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.SIZE, data.length);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Seconds, one past the current whole second: at 1000.4 s the row gets 1001, above any
        // time taken in that same second.
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + 1);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 + 1);
        return Host.context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Column names are those of MediaStore.MediaColumns; _id without AUTOINCREMENT is
            // SQLite's rowid.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE " + table + "_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, "
                    + (table.equals("images") ? "image_id" : "video_id") + " INTEGER)");
        }
        return true;
    }

    /** images or video for .../media, images_thumbnails or video_thumbnails for .../thumbnails. */
    private static String table(Uri uri) {
        // Segment 1 names the table, segment 2 picks the thumbnail variant: external/images/media
        // gives images, external/video/thumbnails gives video_thumbnails. A URI needs at least
        // three segments; an appended row id is ignored, so only the selection filters a query.
        return uri.getPathSegments().get(1) + (uri.getPathSegments().get(2).equals("thumbnails") ? "_thumbnails" : "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        // Notifies the row URI; an observer of the collection URI gets it only if registered for
        // descendants.
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
