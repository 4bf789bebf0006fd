package net.evvotec.sync.ui.fragments;

import android.app.Activity;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.ui.drawer.EntryListener;

/**
 * Takes the row's cancel-download button: asks the download service to cancel the item's download,
 * keyed by its relative path. Nothing happens if the fragment is detached.
 */
class FileDownloadCallback implements EntryListener {

    final StructureViewFragment fragment;

    FileDownloadCallback(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEntrySelected(SyncItem item) {
        Activity activity = fragment.getActivity();

        if (activity != null) {
            activity.startService(RestHelper.createCancelDownloadIntent(item.getRelativePath()));
        }
    }
}
