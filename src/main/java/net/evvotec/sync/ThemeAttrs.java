/*
 * Constants for styled-attribute lookups. Each array holds one attribute id, so a lookup made with
 * it returns a TypedArray whose only index is 0.
 */
package net.evvotec.sync;

/**
 * Attribute id arrays used for styled attribute lookups.
 */
public final class ThemeAttrs {

    public static final int[] customFontEditTextAttrs = new int[]{
            2130969021
    };

    public static final int[] customFontTextViewAttrs = new int[]{
            2130969022
    };

    public static final int[] customFontButtonAttrs = new int[]{
            2130969020
    };

    public static final int[] themeAttrIds4 = new int[]{
            2130968699
    };
}
