/*
 * Reacts to a newly selected page by reporting its element to the pager's listener, when both
 * exist, and by requesting high download priority for it.
 */
package net.evvotec.sync.ui.fragments.preview;

import androidx.viewpager.widget.ViewPager;

import net.evvotec.sync.model.listing.ListingItem;

class PagerPageListener extends ViewPager.SimpleOnPageChangeListener {

    final FilePagerFragment owner;

    PagerPageListener(FilePagerFragment pager) {
        this.owner = pager;
    }

    @Override
    public void onPageSelected(int position) {
        ListingItem element = owner.getElementAt(position);
        if (owner.listener != null && element != null) {
            owner.listener.onFileSelected(element);
        }
        FilePagerFragment.requestHighPriority(owner, position);
    }
}
