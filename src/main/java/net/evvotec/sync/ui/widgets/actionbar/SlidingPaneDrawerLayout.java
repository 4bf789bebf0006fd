/*
 * A DrawerLayout adapter over a SlidingPaneLayout. Every open, close and query method is forwarded
 * to the pane, and the gravity and view arguments are ignored. It is built with the pane's context
 * and no attributes, so the base class can call drawer methods on it.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

class SlidingPaneDrawerLayout extends DrawerLayout {
    private SlidingPaneLayout pane;

    public SlidingPaneDrawerLayout(SlidingPaneLayout pane) {
        super(pane.getContext(), null);
        this.pane = pane;
    }

    public void closeDrawer(int state) {
        this.pane.closePane();
    }

    public void closeDrawer(View view) {
        this.pane.closePane();
    }

    public void closeDrawers() {
        this.pane.closePane();
    }

    /**
     * Open and visible both mean that the pane is open, for any gravity or view passed in.
     */
    public boolean isDrawerOpen(int edgeGravity) {
        return this.pane.isOpen();
    }

    public boolean isDrawerOpen(View v) {
        return this.pane.isOpen();
    }

    public boolean isDrawerVisible(int edgeGravity) {
        return this.pane.isOpen();
    }

    public boolean isDrawerVisible(View view) {
        return this.pane.isOpen();
    }

    public void openDrawer(int drawerGravity) {
        this.pane.openPane();
    }

    public void openDrawer(View drawerView) {
        this.pane.openPane();
    }
}
