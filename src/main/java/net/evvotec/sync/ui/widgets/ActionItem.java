package net.evvotec.sync.ui.widgets;

import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * Menu item standing for a clicked view of the toolbar action mode bar; only its id is set.
 */
class ActionItem extends ActionMenuItem {

    ActionItem(int id) {
        super(null, 0, id, 0, 0, null);
    }
}
