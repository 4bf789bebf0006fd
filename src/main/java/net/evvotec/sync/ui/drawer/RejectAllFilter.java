/*
 * A UserFilter that rejects every item; the adapter passed in is ignored.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.item.SyncItem;

class RejectAllFilter implements UserFilter {

    RejectAllFilter(StructureElementAdapter adapter) {
    }

    @Override
    public boolean accepts(SyncItem item) {
        return false;
    }
}
