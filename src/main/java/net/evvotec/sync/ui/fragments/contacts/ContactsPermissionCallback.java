/*
 * Handles the result of the contacts read permission request that LocalContactsSearchFragment
 * makes on each search. When permission is granted it restarts loader 0 with the search text, so
 * onCreateLoader builds a fresh query. When permission is denied it shows a long toast, but only
 * if the fragment still has a context.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.PermissionResultListener;

class ContactsPermissionCallback implements PermissionResultListener {

    final String searchString;
    final LocalContactsSearchFragment fragment;

    ContactsPermissionCallback(LocalContactsSearchFragment fragment, String searchString) {
        this.fragment = fragment;
        this.searchString = searchString;
    }

    @Override
    public void onPermissionGranted() {
        Bundle args = new Bundle();
        args.putString("arg_search_string", searchString);
        // Restarting rather than initialising the loader drops the earlier query with the same id,
        // so only the newest text is loaded.
        fragment.getLoaderManager().restartLoader(0, args, fragment);
    }

    @Override
    public void onPermissionDenied() {
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.permission_declined_contacts, Toast.LENGTH_LONG).show();
        }
    }
}
