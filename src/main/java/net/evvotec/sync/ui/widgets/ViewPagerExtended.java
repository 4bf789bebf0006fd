/*
 * Provides a ViewPager that can advance one page every 10000 ms through AutoScrollTask, posted on
 * a main-looper Handler. Each touch restarts that countdown while auto-scroll is on.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerExtended extends ViewPager {

    private boolean scrollEnabled = true;
    private boolean autoScrollEnabled;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable autoScrollRunnable = new AutoScrollTask(this);

    public ViewPagerExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An adapter with 0 items and a missing adapter both report 0.
     */
    public int getPageCount(){
        // Returns 0 when getAdapter() returns null.
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public void setAutoScroll(boolean autoScrollEnabled){
        this.autoScrollEnabled = autoScrollEnabled;
        // Enabling posts an advance without removing one already pending, so calling
        // setAutoScroll(true) twice schedules two chains.
        if(autoScrollEnabled){
            handler.postDelayed(autoScrollRunnable, 10000);
        }
        else{
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled && autoScrollEnabled){
            // Removing first keeps only one advance pending, now 10000 ms after this touch.
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 10000);
        }
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
