/*
 * An ActionBarDrawerToggle that works over either a DrawerLayout or a SlidingPaneLayout, and is
 * also the pane's slide listener. The pane is wrapped in SlidingPaneDrawerLayout so the base class
 * can drive it like a drawer. Two flags, openRequested and lockRequested, make the toggle
 * "locked". While either is set, drawer callbacks and home clicks no longer reach the base toggle,
 * and the indicator is held at offset 1. setDrawerFlags changes the flags and moves the indicator,
 * either directly or by a 300 ms animation. slideOffset records the last offset and is shared with
 * DrawerOffsetListener. Subclasses implement onPanelOpened(), which fires when a slide starts from
 * exactly 0.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public abstract class PaneDrawerToggle extends ActionBarDrawerToggle implements SlidingPaneLayout.PanelSlideListener {
    private boolean lockRequested;
    private boolean openRequested;
    float slideOffset;

    public PaneDrawerToggle(Activity activity, SlidingPaneLayout slidingPaneLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes, int rightContentDescRes) {
        // The base class gets a DrawerLayout adapter that forwards its open, close and query calls
        // to the pane.
        super(activity, new SlidingPaneDrawerLayout(slidingPaneLayout), openDrawerContentDescRes, closeDrawerContentDescRes);
        this.slideOffset = 0.0f;
        this.openRequested = false;
        this.lockRequested = false;
        this.slidingPane = slidingPaneLayout;
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        }
    }

    public void onDrawerStateChanged(int drawerState) {
        if (!isDrawerLocked()) {
        }
    }

    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (!isDrawerLocked()) {
            super.onDrawerSlide(drawerView, slideOffset);
        }
        // Fires only on the first rise away from 0. For example, 0 to 0.2 calls onPanelOpened, but
        // a later 0.2 to 0.4 does not because the stored offset is no longer 0.
        if (slideOffset > this.slideOffset && Float.compare(this.slideOffset, 0.0f) == 0) {
            onPanelOpened();
        }
        // The offset is recorded even while locked, so the open detection above stays current.
        this.slideOffset = slideOffset;
    }

    public void onDrawerOpened(View drawerView) {
        if (!isDrawerLocked()) {
            super.onDrawerOpened(drawerView);
        }
    }

    public void onDrawerClosed(View drawerView) {
        if (!isDrawerLocked()) {
            super.onDrawerClosed(drawerView);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // While locked this returns false without consulting the base toggle, leaving the item to
        // other handlers.
        return !isDrawerLocked() && super.onOptionsItemSelected(item);
    }

    /**
     * While locked, the indicator is pinned at 1.0 and the base sync is skipped.
     */
    public void syncState() {
        if (isDrawerLocked()) {
            super.onDrawerSlide(null, 1.0f);
            this.slideOffset = 1.0f;
            return;
        }
        super.syncState();
    }

    /**
     * Each constructor sets exactly one of these two fields; the other stays null, and the drawer
     * methods below branch on which one is present.
     */
    private DrawerLayout drawerLayout;
    private SlidingPaneLayout slidingPane;

    public abstract void onPanelOpened();
    public void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(8388611);
        } else if (this.slidingPane != null) {
            this.slidingPane.closePane();
        }
    }

    public boolean isDrawerOpen() {
        if (this.drawerLayout != null) {
            return this.drawerLayout.isDrawerOpen(8388611);
        }
        if (this.slidingPane != null) {
            return this.slidingPane.isOpen();
        }
        return false;
    }

    public boolean isDrawerLocked() {
        // Either flag counts, so requesting the drawer open locks it just as a lock request does.
        return this.openRequested || this.lockRequested;
    }

    public void openDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.openDrawer(8388611);
        } else if (this.slidingPane != null) {
            this.slidingPane.openPane();
        }
    }

    public PaneDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes, int rightContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.slideOffset = 0.0f;
        this.openRequested = false;
        this.lockRequested = false;
        this.drawerLayout = drawerLayout;
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        }
    }

    public void setDrawerFlags(boolean open, boolean locked) {
        boolean currentlyEnabled = open || locked;
        // When the locked state does not change, the indicator jumps straight to 1 (locked) or 0
        // (unlocked). For example, calling (false, true) while already locked re-pins it at 1.
        if (isDrawerLocked() == currentlyEnabled) {
            float offset;
            if (currentlyEnabled) {
                offset = 1.0f;
            } else {
                offset = 0.0f;
            }
            this.slideOffset = offset;
            super.onDrawerSlide(null, this.slideOffset);
        } else {
            float startOffset;
            float endOffset;
            // The animation always starts at the opposite end, not at the current offset. For
            // example, going from unlocked to locked animates from 0 to 1, even if slideOffset was
            // 0.4.
            if (currentlyEnabled) {
                startOffset = 0.0f;
            } else {
                startOffset = 1.0f;
            }
            if (currentlyEnabled) {
                endOffset = 1.0f;
            } else {
                endOffset = 0.0f;
            }
            // No animation runs when the offset already equals the target, for example when
            // syncState has already pinned it at 1.0.
            if (Float.compare(this.slideOffset, endOffset) != 0) {
                float[] offsets = new float[2];
                offsets[0] = startOffset;
                offsets[1] = endOffset;
                ValueAnimator anim = ValueAnimator.ofFloat(offsets);
                anim.addUpdateListener(new DrawerOffsetListener(this));
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(300);
                anim.start();
            }
        }
        // The flags are stored after the indicator work starts. This causes no problem, because
        // the animation updates go through applyIndicatorOffset, which ignores these flags.
        this.openRequested = open;
        this.lockRequested = locked;
    }

    public void setLockRequested(boolean lockRequested) {
        // Keeps the current open request and changes only the lock request.
        setDrawerFlags(this.openRequested, lockRequested);
    }

    // Moves the indicator directly, bypassing the lock checks of onDrawerSlide
    void applyIndicatorOffset(float offset) {
        super.onDrawerSlide(null, offset);
    }

    // Set while the drawer or pane slides open; onPanelClosed clears it.
    private boolean opening;

    protected void setOpening(boolean opening) {
        this.opening = opening;
    }

    /**
     * Clears opening. The pane's close doesn't call it: DrawerToggle reopens the tablet drawer
     * here, which would undo every close.
     */
    public void onPanelClosed() {
        this.opening = false;
    }

    // The pane's slide events drive the indicator the way a DrawerLayout's drawer events do.

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Routing through onDrawerSlide applies the lock check and the onPanelOpened detection to
        // pane slides too.
        onDrawerSlide(panel, slideOffset);
    }

    @Override
    public void onPanelOpened(View panel) {
        // Goes through onDrawerOpened and onDrawerClosed, so a locked toggle ignores the pane
        // opening and closing as well.
        onDrawerOpened(panel);
    }

    @Override
    public void onPanelClosed(View panel) {
        onDrawerClosed(panel);
    }
}
