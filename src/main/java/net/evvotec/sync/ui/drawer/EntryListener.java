/*
 * Callback that receives a SyncItem when an ActionClickListener fires.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.item.SyncItem;

public interface EntryListener {
    void onEntrySelected(SyncItem folder);
}
