/*
 * Prepares a batch of file items for download in the task's background step. Each item's relative
 * and link paths are collected, its progress is set to 3, and it is registered with SyncCache.
 * RestHelper then builds download intents for the whole list. The listener is held only weakly, so
 * a collected listener misses both callbacks while the work still runs.
 */
package net.evvotec.sync.ui.fragments;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.ui.tasks.ItemListTask;

class WeakListTask extends ItemListTask {

    private final WeakReference<LoadCallback> listenerRef;

    public WeakListTask(List<FileItem> fileItems, final LoadCallback listener) {
        super(fileItems);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<String[]> itemList = new ArrayList<>();
        for (FileItem item : (List<FileItem>) getItems()) {
            itemList.add(new String[]{item.getRelativePath(), item.getLinkPath()});
            item.setProgress(3);
            SyncCache.getInstance().registerTask(item);
        }

        final LoadCallback listener = listenerRef.get();
        if (listener != null) {
            // The intents reach the listener before onLoadComplete. If the listener is gone,
            // nothing is delivered, but the items stay registered in SyncCache.
            listener.onItemsLoaded(RestHelper.createDownloadIntents(itemList, false, true));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        final LoadCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onLoadComplete();
        }
    }
}
