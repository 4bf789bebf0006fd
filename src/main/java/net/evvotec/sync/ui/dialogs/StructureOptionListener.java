/*
 * Receives the item the options dialog was opened for and the chosen option's resource id.
 */
package net.evvotec.sync.ui.dialogs;

import net.evvotec.sync.item.SyncItem;

public interface StructureOptionListener {
    public void onStructureOptionSelected(SyncItem element, int id);
}
