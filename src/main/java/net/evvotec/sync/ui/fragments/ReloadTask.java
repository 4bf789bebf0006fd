/*
 * Runs OfflineCleanupTask for a SettingsFragment, passing the flag to the superclass. When done,
 * it clears the fragment's clearOfflineCacheTask and calls onCacheCleared.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.files.OfflineCleanupTask;

class ReloadTask extends OfflineCleanupTask {
    final SettingsFragment settingsFragment;

    ReloadTask(SettingsFragment settingsFragment, boolean needToDeleteRidOfflineFiles) {
        super(needToDeleteRidOfflineFiles);
        this.settingsFragment = settingsFragment;
    }

    @Override
    protected void onPostExecute(Void result) {
        settingsFragment.clearOfflineCacheTask = null;
        SettingsFragment.onCacheCleared(settingsFragment);
    }
}
