/*
 * Keeps the text style of a TabLayout's tabs in step with selection by switching each tab's first
 * TextView between the layout's selected and unselected text appearance.
 */
package net.evvotec.sip.ui.widgets;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;

/**
 * onTabSelected applies the selected text appearance and onTabUnselected the unselected one to the tab's first
 * TextView child.
 */
public final class TabTextStyleListener implements OnTabSelectedListener {
    final TabLayout tabLayout;

    TabTextStyleListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Reselecting leaves the selected appearance in place, so nothing is done.
     */
    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabReselected(Tab tab) {
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabSelected(Tab tab) {
        TextView textView = TabLayout.findTabTextView(this.tabLayout, tab);
        // Skipped when no selected appearance was configured (id 0) or the tab has no TextView
        // child.
        if (TabLayout.access$getSelectedTextAppearance$p(this.tabLayout) != 0 && textView != null) {
            textView.setTextAppearance(TabLayout.access$getSelectedTextAppearance$p(this.tabLayout));
        }
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabUnselected(Tab tab) {
        TextView textView = TabLayout.findTabTextView(this.tabLayout, tab);
        // The unselected id is checked the same way; id 0 leaves the text as it is.
        if (TabLayout.access$getUnselectedTextAppearance$p(this.tabLayout) != 0 && textView != null) {
            textView.setTextAppearance(TabLayout.access$getUnselectedTextAppearance$p(this.tabLayout));
        }
    }
}
