/*
 * Jumps the tour pager straight to its last page when skip is tapped. Nothing happens if the pager
 * is missing or already on that page.
 */
package net.evvotec.sync.ui;

import android.view.View;

class SkipClickListener implements View.OnClickListener
{
    final LoginActivity activity;

    SkipClickListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if ((this.activity.viewPager != null) &&
                (this.activity.viewPager.getCurrentItem() != this.activity.viewPager.getPageCount() - 1))
        {
            this.activity.viewPager.setCurrentItem(this.activity.viewPager.getPageCount() - 1);
        }
    }
}
