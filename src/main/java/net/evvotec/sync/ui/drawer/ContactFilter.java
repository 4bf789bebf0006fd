/*
 * Builds share-recipient suggestions for a ShareListAdapter by combining a remote contact search
 * with matching e-mail entries from the device contacts, then dropping anyone already in the
 * adapter's items. Android's Filter calls performFiltering on a worker thread and then
 * publishResults on the UI thread, which swaps the adapter's filteredItems and refreshes the list.
 * An empty or null query yields an empty list.
 */
package net.evvotec.sync.ui.drawer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.model.User;
import net.evvotec.sync.restclient.requests.SearchContactsRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.RangeResponse;

class ContactFilter extends Filter {
    /**
     * Adapter that supplies the context and the current items, and that receives the published
     * results; the SearchFilterToken constructor argument is not kept.
     */
    final ShareListAdapter owner;

    ContactFilter(ShareListAdapter owner, SearchFilterToken searchFilterToken) {
        this.owner = owner;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String query = charSequence == null ? null : charSequence.toString();
        List relevantSearchList;

        // Labeled block: a successful remote search breaks out with its items, while an empty
        // query, a reply that is not a RangeResponse, or any exception falls through to an empty
        // list, so local contacts are still searched.
        remoteSearch:
        {
            try {
                if (!TextUtils.isEmpty(query)) {
                    // Remote search with the stored credential token; its items, when present,
                    // come before the local contacts in the result.
                    BaseResponse response = new SearchContactsRequest(CredentialPrefs.getToken(), null, query, 1).execute2();
                    if (response instanceof RangeResponse) {
                        relevantSearchList = ((RangeResponse) response).getItems();
                        break remoteSearch;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            relevantSearchList = new ArrayList<User>();
        }

        ArrayList<User> localUsers = new ArrayList<>();

        try {
            if (!TextUtils.isEmpty(query)) {

                // If the weak reference has been cleared this is null, and the exception thrown at
                // getContentResolver is caught below, leaving localUsers empty.
                Context context = owner.contextRef.get();

                Cursor contactCursor = null;

                String[] projection = SyncDao.CONTACT_PROJECTION;

                // Keeps e-mail rows whose address contains an @ followed later by a dot, and whose
                // address or display name contains the query.
                String selection = "(data1 LIKE '%@%.%') AND mimetype == ? AND (data1 LIKE ? OR display_name LIKE ?)";
                Uri url = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

                // The query is wrapped in % for a substring match, so 'ann' becomes '%ann%' and
                // matches 'Joanna'; a % or _ typed by the user also acts as a LIKE wildcard.
                String[] selectionArgs = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "%"+query+"%", "%"+query+"%"};

                ContentResolver cr = context.getContentResolver();
                contactCursor = cr.query(url, projection, selection, selectionArgs, sortOrder);

                if (contactCursor != null) {
                    try {
                        // moveToFirst returns false on an empty cursor, so the do-while never
                        // reads a missing row; the finally block closes the cursor even if
                        // readContact throws.
                        if (contactCursor.moveToFirst()) {
                            do {
                                User user = SyncDao.readContact(contactCursor);
                                localUsers.add(user);
                            } while (contactCursor.moveToNext());
                        }
                    } finally {
                        contactCursor.close();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Local contacts follow the remote results, in ascending display-name order.
        relevantSearchList.addAll(localUsers);

        FilterResults results = new FilterResults();

        if (owner.items.size() > 0) {
            // remove already selected items
            for (Iterator<User> it = relevantSearchList.iterator(); it.hasNext(); ) {
                User candidate = it.next();
                for (User item : owner.items) {
                    if (candidate.equals(item) ||
                            candidate.getEmail().equalsIgnoreCase(item.getDisplayName()) ||
                            candidate.getEmail().equalsIgnoreCase(item.getEmail())) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        results.values = relevantSearchList;
        return results;
    }

    /**
     * Runs on the UI thread with the list built by performFiltering, so the cast to ArrayList
     * holds.
     */
    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        //noinspection unchecked
        owner.filteredItems = (ArrayList<User>) filterResults.values;
        owner.notifyDataSetChanged();
    }
}
