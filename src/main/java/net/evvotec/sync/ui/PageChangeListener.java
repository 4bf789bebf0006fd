/*
 * Keeps the tour's skip control in step with the pager. While scrolling onto the last two pages it
 * slides the skip view down and fades it out. When a page is selected it moves the page indicator
 * and swaps the skip label.
 */
package net.evvotec.sync.ui;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.widgets.PageIndicatorLayout;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    final TourPagerAdapter pages;
    final View skipView;
    final PageIndicatorLayout indicator;
    final TextView skipText;

    PageChangeListener(LoginActivity activity, TourPagerAdapter pages, View skipView,
            PageIndicatorLayout indicator, TextView skipText)
    {
        this.pages = pages;
        this.skipView = skipView;
        this.indicator = indicator;
        this.skipText = skipText;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // toHide is the index of the second-to-last page; with 5 pages it is 3.
        int toHide = this.pages.getCount() - 2;

        // Slide the skip view out while moving onto the last pages
        if (position >= toHide)
        {
            // progress runs from 0 at page toHide toward 1 at the last page. For example, with
            // position 3, offset 0.5 and toHide 3, the view drops by half its height and its alpha
            // reaches 0.
            float progress = position + positionOffset - toHide;
            this.skipView.setTranslationY(progress * this.skipView.getMeasuredHeight());
            this.skipView.setAlpha(1.0F - progress * 2.0F);
        }
        else
        {
            this.skipView.setAlpha(1.0F);
            this.skipView.setTranslationY(0.0F);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        this.indicator.setSelectedPage(position);
        if (position < this.pages.getCount() - 2)
        {
            this.skipText.setText(R.string.skip_tour);
        }
        else
        {
            this.skipText.setText(R.string.skip_tour_last);
        }
    }
}
