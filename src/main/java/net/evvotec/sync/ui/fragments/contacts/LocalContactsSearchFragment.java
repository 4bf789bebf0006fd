/*
 * Searches the device address book for contacts that have email addresses. Each text change asks
 * the host activity for the contacts read permission. When permission is granted,
 * ContactsPermissionCallback restarts the loader. onCreateLoader builds the query, and
 * onLoadFinished swaps the resulting cursor into the adapter. The host activity must implement
 * PermissionRequester, and the fragment arguments must carry the current permission list that is
 * handed to the adapter.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.ui.drawer.CursorContactAdapter;
import net.evvotec.sync.ui.drawer.SelectableListAdapter;
import net.evvotec.sync.util.PermissionRequester;

/**
 * Provide an implementation of {@link BaseContactsSearchFragment} for local phonebook querying.
 */
public class LocalContactsSearchFragment extends BaseContactsSearchFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private PermissionRequester permissionController;

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(data);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String constraint = args.getString("arg_search_string");
        String searchQuery = "(" + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE '%@%.%') AND " + ContactsContract.Data.MIMETYPE + " == ?";
        String[] selectArgs = { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };

        // A null or empty text leaves the base filter alone; otherwise the text must appear
        // anywhere in the address or the display name, so "ann" matches "Joanna".
        if (!TextUtils.isEmpty(constraint)) {
            searchQuery += " AND (" + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ? OR " +
                    ContactsContract.Data.DISPLAY_NAME + " LIKE ?)";
            selectArgs = new String[] {
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    "%" + constraint + "%",
                    "%" + constraint + "%" };
        }
        // Results are sorted by display name in ascending order.
        return new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                SyncDao.CONTACT_PROJECTION, searchQuery, selectArgs,
                ContactsContract.Data.DISPLAY_NAME + " ASC");
    }

    @Override
    protected SelectableListAdapter createAdapter(Context context) {
        // This reads the permission list that newInstance stored; those arguments are set only
        // when the fragment is created with newInstance(false).
        List currentPermissions =
                (List) getArguments().getSerializable("arg_current_permissions");
        return new CursorContactAdapter(this, currentPermissions);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PermissionRequester; otherwise attaching throws.
        if (context instanceof PermissionRequester) {
            this.permissionController = (PermissionRequester)context;
        }
        else {
            throw new ClassCastException("Activity must implement PermissionManager.PermissionControllingActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.permissionController = null;
    }

    @Override
    protected void onSearchTextChanged(String text) {
        // Each search, including the one rerun in onStart, goes through the permission request, so
        // the fragment must be attached at that point.
        permissionController.requestPermission(Manifest.permission.READ_CONTACTS,
                new ContactsPermissionCallback(this, text));
    }

    public void setCursor(Cursor cursor) {
        // The cast holds because createAdapter in this class always returns a
        // CursorContactAdapter.
        CursorContactAdapter adapter = (CursorContactAdapter) getAdapter();
        adapter.swapCursor(cursor);
    }
}
