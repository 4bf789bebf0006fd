/*
 * Holds one drawer row's title, icon resource id, spacer visibility flag and a counter that starts
 * at zero. DrawerAdapter reads these values when it binds a row, and setCounter changes the badge
 * count.
 */
package net.evvotec.sync.ui.drawer;

public class DrawerItem {

    private int iconRes;
    private String title;
    private int counter;
    private boolean visible;

    public DrawerItem(String title, int icon, boolean visible) {
        this.title = title;
        this.iconRes = icon;
        this.counter = 0;
        this.visible = visible;
    }

    public int getCounter() {
        return counter;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCounter(int mCounter) {
        this.counter = mCounter;
    }
}
