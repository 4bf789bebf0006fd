/*
 * An EditText that reads a font name and two colors from the FontView layout attributes, picks a
 * typeface from TypefaceCache by that name and builds a state-dependent text color. Both
 * constructors call applyAttributes after the superclass is set up, so the typeface and color
 * replace what the parent chose.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.evvotec.sip.ui.StyleableAttributes;
import net.evvotec.sip.ui.fonts.TypefaceCache;

@Deprecated
public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    protected void applyAttributes(Context context, AttributeSet attributeSet) {
        String str;
        if (attributeSet != null) {
            // Index 0 holds the font name, 1 the default color and 2 the color for the two listed
            // states.
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttributes.FontView);
            str = obtainStyledAttributes.getString(0);
            // 666 marks an unset color attribute
            int color = obtainStyledAttributes.getColor(1, 666);
            int color2 = obtainStyledAttributes.getColor(2, 666);
            if (!(color == 666 && color2 == 666)) {
                // A ColorStateList uses the first entry whose states match, so the two
                // single-state entries take color2, and the final empty state set, which matches
                // anything, takes color.
                setTextColor(new ColorStateList(new int[][]{new int[]{16842919}, new int[]{16842908}, new int[0]}, new int[]{color2, color2, color}));
            }
            obtainStyledAttributes.recycle();
        } else {
            str = null;
        }
        // In the layout editor preview the typeface lookups are skipped. A null or unknown name
        // matches no branch and leaves the inherited typeface.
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
            }
        }
    }

    public FontEditText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyAttributes(context, attributeSet);
    }
}
