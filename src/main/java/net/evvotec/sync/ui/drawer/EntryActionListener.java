/*
 * Callback that receives a SyncItem when a DismissClickListener is tapped.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.item.SyncItem;

public interface EntryActionListener {
    void onEntryAction(SyncItem folder);
}
