/*
 * Backs the contacts authority in tests with an in-memory SQLite database: raw_contacts, a generic
 * data table, and an emails view that pairs each e-mail row with the name row of the same raw
 * contact. add feeds it through one batch on the app's resolver, so install must have registered
 * the provider first. Every call maps its URI to one of the three relations by path prefix and
 * hands selection, arguments and sort straight to SQLite; query and insert take part in change
 * notification on the URI.
 */
package net.evvotec.sync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * The device's contacts provider, which Robolectric lacks: raw contacts with their data rows (name,
 * e-mail ...), and the e-mail view (data/emails) that joins each address with its contact's name.
 */
public class HostContacts extends ContentProvider {
    /**
     * Made in onCreate as an in-memory database, so its rows last only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    /** Brings the provider up under the contacts authority. */
    public static void install() {
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact as the contacts app does: a raw contact with its name and e-mail, in one batch. */
    public static void add(String name, String email) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This insert is operation 0; the two back references below take the id from the URI it
        // returns, which insert builds with ContentUris.withAppendedId.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email)
                .withValue(Email.TYPE, Email.TYPE_HOME).build());
        // The batch goes through the resolver to whatever provider holds the authority, so install
        // must come first; the default applyBatch runs the three inserts in order.
        Host.context().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
        // Only data1 and data2 exist: StructuredName.DISPLAY_NAME and Email.ADDRESS are both
        // data1, Email.TYPE is data2, so values for other data columns do not fit this table.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT)");
        // contact_id is simply the raw contact id, as nothing aggregates contacts here. The LEFT
        // JOIN keeps an address whose contact has no name row, with display_name null; a contact
        // with two name rows lists its address twice.
        db.execSQL("CREATE VIEW emails AS SELECT e._id, e.raw_contact_id AS contact_id, e.raw_contact_id, e.mimetype,"
                + " e.data1, e.data2, n.data1 AS display_name FROM data e LEFT JOIN data n"
                + " ON n.raw_contact_id = e.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'"
                + " WHERE e.mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // /data/emails is tested before /data because the shorter prefix matches it too; any other
        // path, /raw_contacts included, falls to raw_contacts.
        return path.startsWith("/data/emails") ? "emails" : path.startsWith("/data") ? "data" : "raw_contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        // Registers the query's URI so an insert's notifyChange on that URI reaches observers of
        // this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike insert, update and delete send no change notification, so cursors and observers
        // on the URI do not hear of these.
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
