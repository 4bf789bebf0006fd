/*
 * A TextView counterpart of FontEditText: it reads a font name and two text colors from the
 * FontView attributes and applies them right after the superclass constructor runs. Font names map
 * to TypefaceCache getters, with one extra name, DIN-Medium, that loads a bundled asset font.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.evvotec.sip.ui.StyleableAttributes;
import net.evvotec.sip.ui.fonts.TypefaceCache;

@Deprecated
public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    protected void applyAttributes(Context context, AttributeSet attributeSet) {
        String str;
        // Without an AttributeSet there is nothing to read, so the name is null and the view keeps
        // its inherited color and typeface.
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttributes.FontView);
            str = obtainStyledAttributes.getString(0);
            // 666 marks an unset color attribute
            int color = obtainStyledAttributes.getColor(1, 666);
            int color2 = obtainStyledAttributes.getColor(2, 666);
            // The color is set only when at least one of the two color attributes came back
            // different from the 666 default.
            if (!(color == 666 && color2 == 666)) {
                setTextColor(new ColorStateList(new int[][]{new int[]{16842919}, new int[]{16842908}, new int[0]}, new int[]{color2, color2, color}));
            }
            // The TypedArray is recycled once its values are copied out, since it must not be read
            // after recycle.
            obtainStyledAttributes.recycle();
        } else {
            str = null;
        }
        // Each name is compared with equals on the literal, so a null name fails every test
        // without a separate null check.
        if (!isInEditMode()) {
            if ("sans-serif".equals(str)) {
                setTypeface(TypefaceCache.getSansSerif(0));
            } else if ("sans-serif-bold".equals(str)) {
                setTypeface(TypefaceCache.getSansSerif(1));
            } else if ("sans-serif-thin".equals(str)) {
                setTypeface(TypefaceCache.getSansSerifThin(context));
            } else if ("sans-serif-black".equals(str)) {
                setTypeface(TypefaceCache.getRobotoBlack(context));
            } else if ("sans-serif-light".equals(str)) {
                setTypeface(TypefaceCache.getSansSerifLight(context));
            } else if ("sans-serif-medium".equals(str)) {
                setTypeface(TypefaceCache.getSansSerifMedium(context));
            } else if ("condensed-regular".equals(str)) {
                setTypeface(TypefaceCache.getRobotoCondensedRegular(context));
            } else if ("condensed-bold".equals(str)) {
                setTypeface(TypefaceCache.getRobotoCondensedBold(context));
            } else if ("DIN-Medium".equals(str)) {
                setTypeface(TypefaceCache.getDinMedium(context));
            }
        }
    }

    public FontTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyAttributes(context, attributeSet);
    }
}
