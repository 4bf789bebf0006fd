/*
 * Edit text that reads a font file name from its XML attributes and applies the typeface loaded
 * from fonts/ in the assets.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.evvotec.sync.ThemeAttrs;

public class CustomFontEditText extends AppCompatEditText {
    public CustomFontEditText(Context context, AttributeSet attribs) {
        super(context, attribs);
        applyCustomFont(attribs);
    }

    public CustomFontEditText(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
        applyCustomFont(attribs);
    }

    private void applyCustomFont(AttributeSet attribs) {
        // Views created from code with no attributes keep the default font.
        if (attribs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attribs, ThemeAttrs.customFontEditTextAttrs);

            String customFont = a.getString(0);
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }

            // Recycling returns the TypedArray to the platform, and it must not be read
            // afterwards.
            a.recycle();
        }
    }
}
