/*
 * Exercises the app's document provider and its local elements provider the way an outside client
 * would, through the host's ContentResolver. Each test seeds the stub and signs in, then queries
 * cursors that the helpers flatten into pipe-joined strings for comparison. children repeats a
 * child-documents query while the cursor reports loading, waiting on the cursor's notification
 * URI. read waits until the opened descriptor holds the expected bytes, and stored reads back what
 * the stub received.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.db.ElementsContract;
import stub.server.SyncServer;

/** The system file browser's side of the document provider, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class DocumentProviderTest {
    /**
     * Every roots, child and document URI in this class is built with this authority.
     */
    static final String AUTHORITY = "net.example.cloudsync.ui.documentprovider";
    private SyncServer server;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        resolver = Host.context().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 32: roots, a folder's children, reading, writing a new document and a new folder. */
    @Test
    public void browsesReadsAndWrites() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        server.putFile("/ann/filesync/photos/cat.jpg", new byte[1234]);
        SignIn.signIn();
        List<String> roots = rows(DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID);
        // split takes a regular expression, so the pipe is escaped. Part 0 is the root's title and
        // part 1 its document id.
        assertEquals("My files", roots.get(0).split("\\|")[0]);
        String root = roots.get(0).split("\\|")[1];
        // The folder is listed before the file. Its size column is null, and string concatenation
        // writes that as the text null.
        assertEquals("[photos|vnd.android.document/directory|null, notes.txt|text/plain|5]", children(root).toString());
        // The browser opens the folder again until the provider's first structure load is done.
        assertTrue(Host.settle(() -> children("/ann/filesync/photos:/ann/filesync/photos").toString().equals("[cat.jpg|image/jpeg|1234]"), 10000));

        // The length passed is that of hello, five bytes, which read waits for.
        assertEquals("hello", read("/ann/filesync/notes.txt:/ann/filesync/notes.txt", 5));

        Uri rootUri = DocumentsContract.buildDocumentUri(AUTHORITY, root);
        // createDocument returns the new document's URI. The stream is closed by the try block
        // before the stub is polled.
        Uri made = DocumentsContract.createDocument(resolver, rootUri, "text/plain", "new.txt");
        try (OutputStream out = resolver.openOutputStream(made)) {
            out.write("written".getBytes());
        }
        // The constant comes first in equals because stored returns null until the upload lands.
        assertTrue("the written document reaches the server", Host.settle(() -> "written".equals(stored("/ann/filesync/new.txt")), 10000));

        DocumentsContract.createDocument(resolver, rootUri, Document.MIME_TYPE_DIR, "made");
        // This is checked without waiting, so the folder must be on the stub by the time
        // createDocument returns.
        assertTrue(server.list("/ann/filesync").contains("/ann/filesync/made"));
    }

    /** Job 33: the listing the app loaded is kept in the local provider, answered at its authority. */
    @Test
    public void localProviderKeepsTheListing() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        server.putFolder("/ann/filesync/photos");
        SignIn.signIn();
        // Waits for both seeded items before comparing. The TreeSet then sorts the rows so the
        // check does not depend on cursor order, which puts notes.txt before photos.
        assertTrue(Host.settle(() -> rows(ElementsContract.ELEMENTS_URI, "name", "type", "size").size() == 2, 5000));
        assertEquals("[notes.txt|file|5, photos|folder|null]", new TreeSet<>(rows(ElementsContract.ELEMENTS_URI, "name", "type", "size")).toString());
    }

    /** The plaintext the stub holds at a path, or null. */
    private String stored(String path) {
        try {
            byte[] data = server.readFile(path);
            // A path the stub does not hold yields null.
            return data == null ? null : new String(data);
        } catch (java.security.GeneralSecurityException e) {
            // A GeneralSecurityException from the stub fails the test instead of being declared by
            // the method.
            throw new AssertionError(e);
        }
    }

    /** Lists a folder as the browser does: while the cursor says loading, waits for its change and queries again. */
    private List<String> children(String parent) {
        Uri uri = DocumentsContract.buildChildDocumentsUri(AUTHORITY, parent);
        while (true) {
            // A fresh flag and observer are made on each pass, so a change seen for an earlier
            // cursor cannot end the wait for this one.
            AtomicBoolean changed = new AtomicBoolean();
            ContentObserver observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed.set(true);
                }
            };
            List<String> out = new ArrayList<>();
            try (Cursor c = resolver.query(uri, null, (Bundle) null, null)) {
                // The observer is registered before the loading flag is read, so a change arriving
                // in between is not lost.
                resolver.registerContentObserver(c.getNotificationUri(), false, observer);
                if (c.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING)) {
                    assertTrue("the listing changes", Host.settle(changed::get, 10000));
                    // The try block closes this cursor before the loop queries again.
                    continue;
                }
                while (c.moveToNext()) {
                    out.add(c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)) + "|"
                            + c.getString(c.getColumnIndex(Document.COLUMN_MIME_TYPE)) + "|"
                            + c.getString(c.getColumnIndex(Document.COLUMN_SIZE)));
                }
            }
            return out;
        }
    }

    /**
     * Joins the named columns of each row with a pipe. For example, name, type and size of a
     * folder give photos|folder|null, because StringBuilder.append of a null String writes null.
     */
    private List<String> rows(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, (Bundle) null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(row.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(column)));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    /**
     * Reads a document of a known size; the host's pipe is a file here, so the blocking read of a real
     * pipe is played by running the host until that many bytes arrived.
     */
    private String read(String documentId, int size) throws Exception {
        // The descriptor is opened read-only and closed once the read is done.
        try (ParcelFileDescriptor pipe = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, documentId), "r")) {
            // A stat size below the expected length keeps the wait going. Reaching it means the
            // whole document has been written.
            assertTrue("the document arrives", Host.settle(() -> pipe.getStatSize() >= size, 10000));
            try (FileInputStream in = new FileInputStream(pipe.getFileDescriptor())) {
                return new String(in.readAllBytes());
            }
        }
    }
}
