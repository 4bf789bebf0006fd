/*
 * Runs OfflineCleanupTask with the given offline flag for a SettingsFragment. When it finishes, it
 * first clears the fragment's clearCacheTask reference and then reports that the cache was
 * cleared.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.files.OfflineCleanupTask;

class ProgressLoadTask extends OfflineCleanupTask {

    final SettingsFragment fragment;

    ProgressLoadTask(final SettingsFragment fragment, boolean offline) {
        super(offline);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        fragment.clearCacheTask = null;
        SettingsFragment.onCacheCleared(fragment);
    }
}
