/*
 * Extends the Material TabLayout with two text appearance resource ids, one for the selected tab
 * and one for the others, read from the layout attributes. The constructor stores them and
 * registers a TabTextStyleListener. On each selection change, that listener finds the tab's
 * TextView through findTabTextView and applies the matching id, reading it through the static
 * access methods here.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout.Tab;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import net.evvotec.sip.ui.StyleableAttributes;

public final class TabLayout extends com.google.android.material.tabs.TabLayout {
    private int unselectedTextAppearance;
    private int selectedTextAppearance;

    /**
     * Package readers so TabTextStyleListener can get the private resource ids.
     */
    public static final int access$getSelectedTextAppearance$p(TabLayout tabLayout) {
        return tabLayout.selectedTextAppearance;
    }

    public static final int access$getUnselectedTextAppearance$p(TabLayout tabLayout) {
        return tabLayout.unselectedTextAppearance;
    }

    /**
     * Returns the first TextView child of the tab's view, or null.
     */
    public static final TextView findTabTextView(TabLayout tabLayout, Tab tab) {
        Objects.requireNonNull(tabLayout);
        int index = 0;
        // A null tab or a tab without a view counts as zero children, so the method returns null.
        int childCount = (tab == null || tab.view == null) ? 0 : tab.view.getChildCount();
        if (childCount <= 0) {
            return null;
        }
        // Children are scanned in order and the first TextView found wins, e.g. for children
        // [icon, text] it returns the second.
        while (true) {
            int nextIndex = index + 1;
            View childAt = (tab == null || tab.view == null) ? null : tab.view.getChildAt(index);
            if (childAt instanceof TextView) {
                return (TextView) childAt;
            }
            if (nextIndex >= childCount) {
                return null;
            }
            index = nextIndex;
        }
    }

    public TabLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TabLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttributes.TabLayout);
            Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttributes(\n                it,\n                R.styleable.TabLayout\n            )");
            // A missing attribute yields 0, which the listener treats as no appearance to apply;
            // without an AttributeSet both stay 0.
            this.unselectedTextAppearance = obtainStyledAttributes.getResourceId(StyleableAttributes.TabLayout_tabUnselectedTextAppearance, 0);
            this.selectedTextAppearance = obtainStyledAttributes.getResourceId(StyleableAttributes.TabLayout_tabSelectedTextAppearance, 0);
            obtainStyledAttributes.recycle();
        }
        addOnTabSelectedListener(new TabTextStyleListener(this));
    }
}
