package net.evvotec.sync.ui.widgets.actionbar;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Lets ActionBarDrawerToggle drive a SlidingPaneLayout through the DrawerLayout calls it makes.
 */
class SlidingPaneDrawerLayout extends DrawerLayout {
    private SlidingPaneLayout pane;

    /**
     * Uses the pane's context and no attributes.
     */
    public SlidingPaneDrawerLayout(SlidingPaneLayout pane) {
        super(pane.getContext(), null);
        this.pane = pane;
    }

    /**
     * Gravity and view arguments are ignored, because there is only one pane to act on.
     */
    public void c(int state) {
        this.pane.a();
    }

    public void d(View view) {
        this.pane.a();
    }

    public void f() {
        this.pane.a();
    }

    public boolean q(int edgeGravity) {
        return this.pane.h();
    }

    public boolean r(View v) {
        return this.pane.h();
    }

    public boolean t(int edgeGravity) {
        return this.pane.h();
    }

    public boolean u(View view) {
        return this.pane.h();
    }

    public void w(int drawerGravity) {
        this.pane.j();
    }

    public void x(View drawerView) {
        this.pane.j();
    }
}
