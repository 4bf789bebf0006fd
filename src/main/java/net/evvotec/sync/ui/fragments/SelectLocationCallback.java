/*
 * Implemented by the activity hosting SelectLocationFragment, which onAttach casts its context to.
 * Through it the fragment reports path changes, folder load requests and reaching the root, and
 * asks which items to treat as non-enterable.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.item.SyncItem;

public interface SelectLocationCallback {
    boolean accepts(SyncItem item);

    void onBackAtRoot();

    void onFolderRefreshRequested(boolean copy, String path, String openPath);

    void onFolderRequested(boolean copy, String path, String openPath);

    void onNavigateToRoot();

    void onPathChanged(String path, String openPath);
}
