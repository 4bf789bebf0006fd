package net.evvotec.sync.ui.fragments.contacts;

import java.util.List;

/**
 * Must be implemented by the activity that hosts ContactsSelectorPagerFragment.
 */
public interface ContactsSelectorCallback {

    /**
     * Called when the user has finished selecting contacts.
     *
     * @param items final selection of addresses.
     */
    void onContactsSelected(List items);
}
