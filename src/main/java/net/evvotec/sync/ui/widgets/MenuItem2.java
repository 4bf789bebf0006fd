package net.evvotec.sync.ui.widgets;

/**
 * Plain pair of item id and icon resource used by MenuItemAdapter.
 */
class MenuItem2 {

    int id;
    int iconRes;

    public MenuItem2(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }
}
