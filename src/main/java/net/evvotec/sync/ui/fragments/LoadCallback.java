/*
 * Used by WeakListTask, which calls onItemsLoaded with the built intents and then onLoadComplete.
 */
package net.evvotec.sync.ui.fragments;

import java.util.List;

interface LoadCallback {

    void onItemsLoaded(List results);

    void onLoadComplete();
}
