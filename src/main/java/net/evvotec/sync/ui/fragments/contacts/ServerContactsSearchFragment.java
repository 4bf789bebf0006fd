/*
 * Runs paged contact searches through the host activity, which must implement
 * ServerContactsSearchCallback; results come back to onPageLoaded through the pager fragment's
 * onSearchResult. page holds the last page accepted, and hasMoreResults records whether another
 * page may be loaded. A text change resets the search to page 1 and clears the list, and each
 * onTrigger from the list asks for page + 1.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.content.Context;
import android.text.TextUtils;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.RangeResponse;
import net.evvotec.sync.ui.drawer.ListContactAdapter;
import net.evvotec.sync.ui.drawer.SelectableListAdapter;

/**
 * Provide an implementation of {@link BaseContactsSearchFragment} for paged user queries with
 * {@link RangeResponse} results.
 * Requests the next page whenever {@link #onTrigger()} is called.
 */
public class ServerContactsSearchFragment extends BaseContactsSearchFragment {

    private ServerContactsSearchCallback callback;
    /**
     * 0 means no page has been accepted yet; every request asks for page + 1.
     */
    private int page = 0;
    private boolean hasMoreResults = true;

    @Override
    public void onTrigger() {
        if (hasMoreResults) {
            // This uses callback without a null check, so it relies on the fragment still being
            // attached.
            callback.onServerSearch(getSearchText(), page + 1);
        } else {
            getAdapter().setProgressVisible(false);
        }
    }

    @Override
    protected SelectableListAdapter createAdapter(Context context) {
        return new ListContactAdapter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerContactsSearchCallback) {
            this.callback = (ServerContactsSearchCallback)context;
        }
        else {
            throw new ClassCastException("activity must implement ServerContactsSearchFragment.IUsersCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    protected void onSearchTextChanged(String text) {
        if (callback != null) {
            // The page is reset and the list cleared before the new results arrive, and the
            // progress row is shown while they load.
            page = 0;
            callback.onServerSearch(text, page + 1);
            ((ListContactAdapter)getAdapter()).setItems(null);
            getAdapter().setProgressVisible(hasMoreResults = true);
        }
    }

    public void onPageLoaded(BaseResponse response) {
        // A non-zero code stops paging and empties the list.
        if (response.getCode() != 0) {
            hasMoreResults = false;

            ListContactAdapter adapter = (ListContactAdapter)getAdapter();
            adapter.setItems(null);
            adapter.setProgressVisible(false);
        }
        else {
            setEmptyText(R.string.empty_contacts_search);

            RangeResponse rangeResponse = (RangeResponse) response;
            // Only the next page for the current text is accepted. For example, after page 2 with
            // text "ann", a response with start 3 and name "ann" is applied, while a late response
            // with start 2 or name "an" is dropped.
            if (page == rangeResponse.getStart() - 1 &&
                    TextUtils.equals(rangeResponse.getName(), getSearchText())) {
                // The response's isSelected flag decides whether more pages may be requested.
                hasMoreResults = rangeResponse.isSelected();
                page = rangeResponse.getStart();

                ListContactAdapter adapter = (ListContactAdapter)getAdapter();
                adapter.setProgressVisible(hasMoreResults);

                // getEnd is used as the page size. Page 3 with getEnd 20 gives offset 40, so the
                // items are inserted after the first 40 rows; page 1 gives 0 and replaces the
                // list.
                int offset = ((page - 1) * rangeResponse.getEnd());
                if (offset == 0) {
                    adapter.setItems(rangeResponse.getItems());
                } else {
                    adapter.insertItemsAt(rangeResponse.getItems(), offset);
                }
            }
        }
    }
}
