/*
 * Provides a RecyclerView that declines to intercept touches landing on a token-entry field among
 * its descendants, so that field gets the gesture instead of the list. After each layout pass it
 * searches the view tree depth-first for the first TokenCompleteTextView and keeps a weak
 * reference to it. onInterceptTouchEvent then tests each event's raw screen coordinates against
 * that field's on-screen rectangle.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.lang.ref.WeakReference;

public class RecycleViewExt extends RecyclerView {

    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated per touch event.
     */
    private final int[] screenLocation = new int[2];
    /**
     * Weak, so a row's field is not held alive by the list; null when the last layout found no
     * token field.
     */
    private WeakReference anchorView;

    public RecycleViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks children in order, recursing into groups, and returns the first TokenCompleteTextView
     * found, or null.
     */
    private View findTokenInput(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TokenCompleteTextView)
                return child;
            else if (child instanceof ViewGroup) {
                View returnValue = findTokenInput((ViewGroup) child);
                if (returnValue != null)
                    return returnValue;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isTokenPadTouched = false;

        if(event != null){
            View view = anchorView != null?(View)anchorView.get():null;
            if(view != null){
                view.getLocationOnScreen(screenLocation);
                // Edges are inclusive, and raw coordinates are screen-relative like
                // getLocationOnScreen.
                if(event.getRawX() >= screenLocation[0] && event.getRawX() <= screenLocation[0] + view.getWidth()
                        && event.getRawY() >= screenLocation[1] && event.getRawY() <= screenLocation[1] + view.getHeight()){
                    isTokenPadTouched = true;
                }
            }
        }
        if(!isTokenPadTouched){
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View view = findTokenInput(this);
        // Looked up again after every layout, since recycling can add, remove or move the field.
        anchorView = view != null ? new WeakReference(view) : null;
    }
}
