package net.evvotec.sync.ui.fragments.contacts;

/**
 * Must be implemented by the activity that hosts ServerContactsSearchFragment.
 */
public interface ServerContactsSearchCallback {

    /**
     * Callback implementation for {@link ServerContactsSearchFragment}.
     * Usually results in a remote search (for example a web service call).
     *
     * @param search string.
     * @param page number.
     */
    void onServerSearch(String search, int page);
}
