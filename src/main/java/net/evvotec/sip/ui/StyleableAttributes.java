package net.evvotec.sip.ui;

import net.intermedia.securisync.ui.R;

/**
 * The styleables the sip widgets read, declared in res/values/attrs.xml.
 */
public final class StyleableAttributes {
    /** 0 font name, 1 text colour, 2 pressed/focused text colour. */
    public static final int[] FontView = R.styleable.FontView;
    public static final int[] TabLayout = R.styleable.TabLayout;
    public static final int TabLayout_tabUnselectedTextAppearance = R.styleable.TabLayout_tabUnselectedTextAppearance;
    public static final int TabLayout_tabSelectedTextAppearance = R.styleable.TabLayout_tabSelectedTextAppearance;

    private StyleableAttributes() {
    }
}
