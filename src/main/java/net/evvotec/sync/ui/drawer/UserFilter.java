/*
 * Predicate over SyncItem; RejectAllFilter returns false for every item.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.item.SyncItem;

public interface UserFilter {
    boolean accepts(SyncItem item);
}
