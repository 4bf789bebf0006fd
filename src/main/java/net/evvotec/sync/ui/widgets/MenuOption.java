/*
 * Pairs a menu item id with its icon resource for MenuItemAdapter.
 */
package net.evvotec.sync.ui.widgets;

class MenuOption {

    int id;
    int iconRes;

    public MenuOption(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }
}
