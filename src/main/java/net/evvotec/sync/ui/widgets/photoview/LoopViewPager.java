package net.evvotec.sync.ui.widgets.photoview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages around in a loop. The adapter is shown with one extra page before the first
 * and after the last; those pages get the adapter's own positions 0 and count + 1, so a fragment
 * adapter maps position - 1 (wrapped) to its element, and the pager jumps from such a page to the
 * element's real page once scrolling stops. Positions seen by callers and by the page listener are
 * element positions, 0 to count - 1.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter loopAdapter;
    OnPageChangeListener listener;
    int lastPosition = -1;
    private boolean pagingEnabled = true;

    public LoopViewPager(Context context) {
        super(context);
        addOnPageChangeListener(new LoopPageListener());
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new LoopPageListener());
    }

    int toRealPosition(int position) {
        int count = loopAdapter == null ? 0 : loopAdapter.adapter.getCount();
        // Page 0 shows the last element and page count + 1 the first.
        return count == 0 ? 0 : (position - 1 + count) % count;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        lastPosition = -1;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(1, false);
        }
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With paging off, swipes are ignored and the pager stays on its page.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Translates page positions for the caller's listener and leaves the extra pages.
     */
    class LoopPageListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = toRealPosition(position);
            // The jump from an extra page to the same element's page is not reported again.
            if (realPosition != lastPosition) {
                lastPosition = realPosition;
                if (listener != null) {
                    listener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && loopAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                if (position == 0 || position == loopAdapter.getCount() - 1) {
                    LoopViewPager.super.setCurrentItem(toRealPosition(position) + 1, false);
                }
            }
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Hands every call to the wrapped adapter with the pager's own position and counts the two
     * extra pages. Changes of the wrapped adapter are passed on to the pager.
     */
    static class LoopAdapter extends PagerAdapter {

        final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
