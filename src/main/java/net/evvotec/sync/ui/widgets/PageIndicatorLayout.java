/*
 * Row of dot views showing how many pages exist and which one is current. setPages rebuilds every
 * dot, while setSelectedPage only flips the old and new dots.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.intermedia.securisync.ui.R;

public class PageIndicatorLayout extends LinearLayout {
    private int pageCount;
    private int selectedPage;

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Starts with three pages and the first one selected.
        setPages(3, 0);
    }

    public void setPages(int count, int current) {
        pageCount = count;
        selectedPage = current;

        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_size);
        int inner = getResources().getColor(R.color.pager_indicator_active);
        int ring = getResources().getColor(R.color.pager_indicator_inactive);

        removeAllViews();
        for (int page = 0; page < pageCount; page++) {
            PageIndicatorDot dot = new PageIndicatorDot(this, getContext());
            dot.setStyle(size, inner, ring);
            dot.setSelected(page == selectedPage);
            // Each dot is twice as wide as it is tall, so a size of 8 pixels gives 16 by 8.
            addView(dot, 2 * size, size);
        }
    }

    public void setSelectedPage(int position) {
        PageIndicatorDot prevDot = (PageIndicatorDot) getChildAt(selectedPage);
        if (prevDot != null) {
            prevDot.setSelected(false);
        }
        // getChildAt returns null for an index out of range, so such positions change no dot but
        // are still stored.
        PageIndicatorDot newDot = (PageIndicatorDot) getChildAt(position);
        if (newDot != null) {
            newDot.setSelected(true);
        }
        selectedPage = position;
    }
}
