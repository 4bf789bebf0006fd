/*
 * A SlidingPaneLayout that can be locked. While locked, it neither intercepts nor handles touches,
 * so the user cannot drag the pane. While closed and unlocked, it intercepts only touches near its
 * left side, which leaves the rest to its children.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class SlidingPaneExtended extends SlidingPaneLayout {
    private boolean locked;

    public SlidingPaneExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Locking also closes the pane.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (this.locked) {
            closePane();
        }
    }

    /**
     * When locked, returns false so touches go to the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            if (!isOpen() && getChildCount() > 1) {
                View v = getChildAt(1);
                // Only applies while the pane is closed and has at least two children. A touch is
                // passed to the base logic only if its x is at most twice the second child's left
                // edge. For example, with left at 100, x=150 can start a drag but x=250 cannot.
                if (!(v == null || v.getLeft() * 2 >= ev.getX())) {
                    return false;
                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, touches are not consumed, so no drag starts.
        if (locked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public SlidingPaneExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
