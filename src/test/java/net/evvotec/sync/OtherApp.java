/*
 * Serves in-memory byte arrays under a fixed authority as openable files. file registers the
 * provider and stores the bytes by name; query answers name, size or MIME type for the URI's last
 * segment, openFile copies the bytes to a read-only temp file, and getType goes by extension.
 * insert, delete and update change nothing.
 */
package net.evvotec.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** Another app's files behind its content provider, as a picker or a share sheet hands them over. */
public final class OtherApp extends ContentProvider {
    static final String AUTHORITY = "com.example.other.files";
    /**
     * Static, so files outlive provider instances; keyed by name, and a second file with the same
     * name replaces the first's bytes.
     */
    private static final Map<String, byte[]> FILES = new HashMap<>();

    /** Offers a file of the other app; its content URI. */
    public static Uri file(String name, byte[] data) {
        // Each call registers a fresh provider instance; earlier files stay reachable through the
        // static map.
        Robolectric.setupContentProvider(OtherApp.class, AUTHORITY);
        FILES.put(name, data);
        // The name must be one path segment: query and openFile look up only the URI's last
        // segment.
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /** Bytes 0, 1, 2 ... as a file's content. */
    public static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // i*31 plus i/251, kept to its low byte: i=0 gives 0, 1 gives 31, 9 gives 279 so 23,
            // 251 gives 7782 so 102.
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        byte[] data = FILES.get(uri.getLastPathSegment());
        // With no projection the cursor has the two OpenableColumns; an unknown name gives those
        // columns with no rows.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (data != null) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String column = cursor.getColumnName(i);
                // Any column other than name and size gets the MIME type, e.g. text/plain for a
                // notes.txt row.
                row[i] = column.equals(OpenableColumns.DISPLAY_NAME) ? uri.getLastPathSegment()
                        : column.equals(OpenableColumns.SIZE) ? (Object) data.length : getType(uri);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] data = FILES.get(uri.getLastPathSegment());
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("other", ".bin");
            Files.write(file.toPath(), data);
            // Always read-only, whatever mode is asked; each call writes a new temp file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile may throw only FileNotFoundException, so a write failure is passed on as
            // one.
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Extensions match case-sensitively: photo.JPG is application/octet-stream.
        return name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
