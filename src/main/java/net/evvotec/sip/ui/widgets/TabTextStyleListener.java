package net.evvotec.sip.ui.widgets;

import android.widget.TextView;

import com.google.android.material.tabs.f_2;
import com.google.android.material.tabs.k;

/**
 * Method b applies the selected text appearance and method c the unselected one to the tab's first
 * TextView child.
 */
public final class TabTextStyleListener implements f_2 {
    final TabLayout tabLayout;

    TabTextStyleListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override // com.google.android.material.tabs.f_2
    public void a(k tab) {
    }

    @Override // com.google.android.material.tabs.f_2
    public void b(k tab) {
        TextView textView = TabLayout.findTabTextView(this.tabLayout, tab);
        // A style id of 0 means none was configured. A tab without a TextView child is also
        // skipped.
        if (TabLayout.access$getSelectedTextAppearance$p(this.tabLayout) != 0 && textView != null) {
            textView.setTextAppearance(TabLayout.access$getSelectedTextAppearance$p(this.tabLayout));
        }
    }

    @Override // com.google.android.material.tabs.f_2
    public void c(k tab) {
        TextView textView = TabLayout.findTabTextView(this.tabLayout, tab);
        if (TabLayout.access$getUnselectedTextAppearance$p(this.tabLayout) != 0 && textView != null) {
            textView.setTextAppearance(TabLayout.access$getUnselectedTextAppearance$p(this.tabLayout));
        }
    }
}
