package net.evvotec.sync.ui.fragments.contacts;

/**
 * Implemented by the parent fragment that hosts a contacts search tab.
 */
public interface BaseContactsSearchCallback {

    /**
     * Notify the parent that internal selection has changed, so it can react
     * (for example update the {@link android.view.ActionMode}).
     */
    void updateActionMode();
}
