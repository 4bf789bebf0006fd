/*
 * Callback that receives an activity item when its options button is tapped.
 */
package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.model.activity.ActivityItem;

public interface ItemActionListener {
    void onItemAction(ActivityItem item);
}
