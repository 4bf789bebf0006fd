package net.evvotec.sync.ui.fragments.contacts;

import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Picks the contacts to add to a share: the server and local contact tabs of
 * ContactsSelectorPagerFragment, shown and found by the activity under this tag.
 */
public class AddPermissionFragment extends ContactsSelectorPagerFragment {

    public static final String TAG = AddPermissionFragment.class.getSimpleName();

    /**
     * Takes a contact search response and hands it to the server tab.
     */
    public void onResponse(BaseResponse response) {
        onSearchResult(response);
    }
}
