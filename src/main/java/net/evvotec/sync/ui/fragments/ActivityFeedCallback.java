/*
 * Host-side hooks: whether a feed is active, and launching a feed activity from an intent.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Intent;

public interface ActivityFeedCallback {
    boolean hasActiveFeed();

    void startFeedActivity(final Intent intent);
}
