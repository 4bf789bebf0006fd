/*
 * Passes drawer and sliding-pane events to a DrawerContentFragment as an offset plus a flag
 * telling whether the offset fell. lastSlideOffset keeps the previous slide offset. The opened,
 * closed and panel-closed events compare it with a fixed 1 or 0. The fragment's callback is told
 * when the drawer closes and when the pane opens.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import net.evvotec.sync.ui.widgets.actionbar.PaneDrawerToggle;

class DrawerToggle extends PaneDrawerToggle {
    /**
     * Updated only by onDrawerSlide, so the opened and closed events compare against the last
     * slide value.
     */
    private float lastSlideOffset;
    final DrawerContentFragment fragment;

    DrawerToggle(final DrawerContentFragment drawerContentFragment, final Activity activity, final SlidingPaneLayout slidingPaneLayout, final int openDrawerContentDescRes, final int closeDrawerContentDescRes, final int barIconRes) {
        super(activity, slidingPaneLayout, openDrawerContentDescRes, closeDrawerContentDescRes, barIconRes);
        this.fragment = drawerContentFragment;
    }

    DrawerToggle(final DrawerContentFragment drawerContentFragment, final Activity activity, final DrawerLayout drawerLayout, final int openDrawerContentDescRes, final int closeDrawerContentDescRes, final int barIconRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes, barIconRes);
        this.fragment = drawerContentFragment;
    }

    @Override
    public void onDrawerSlide(final View drawerView, final float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // Only a growing offset calls setOpening, and this class only ever passes true.
        if (slideOffset > lastSlideOffset) {
            setOpening(true);
        }
        // Example: a previous offset of 0.6 and a new one of 0.4 give 0.2 > 0, so the flag is
        // true.
        final boolean offsetDecreasing = (lastSlideOffset - slideOffset) > 0f;
        DrawerContentFragment.applyDrawerOffset(fragment, slideOffset, offsetDecreasing);
        lastSlideOffset = slideOffset;
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        final String tag = DrawerContentFragment.TAG;
        // Reports the full offset 1. The flag is true only if the last slide exceeded 1; for
        // example, 0.9 gives false.
        DrawerContentFragment.applyDrawerOffset(fragment, 1f, (lastSlideOffset - 1f) > 0f);
    }

    @Override
    public void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);
        final String tag = DrawerContentFragment.TAG;
        if (fragment.callback != null) {
            fragment.callback.onDrawerClosed();
        }
        // Reports offset 0. The flag is true whenever the last slide was above 0; for example, 0.3
        // gives true.
        DrawerContentFragment.applyDrawerOffset(fragment, 0f, (lastSlideOffset - 0f) > 0f);
    }

    @Override
    public void onPanelClosed() {
        super.onPanelClosed();
        // When the pane closes, a tablet opens the drawer and other devices close it. The reported
        // offset then follows isDrawerOpen().
        if (fragment.isTablet) {
            openDrawer();
        } else {
            closeDrawer();
        }
        final float offset = isDrawerOpen() ? 1f : 0f;
        DrawerContentFragment.applyDrawerOffset(fragment, offset, (lastSlideOffset - offset) > 0f);
    }

    @Override
    public void onPanelOpened() {
        if (fragment.callback != null) {
            fragment.callback.onDrawerOpened();
        }
    }
}
