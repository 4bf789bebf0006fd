/*
 * Callbacks for clearing and refreshing a feed, permission requests with a result listener, load
 * completion and count changes.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.util.PermissionResultListener;

public interface FeedActionListener {
    void onClearAll();

    void onRefresh();

    void requestPermission(final String permission, final PermissionResultListener callback);

    void onLoadComplete();

    void onCountChanged(int count);
}
