/*
 * Button that takes a font file name from its XML attributes and loads that typeface from the
 * app's fonts asset folder.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.evvotec.sync.ThemeAttrs;

public class CustomFontButton extends AppCompatButton {
    public CustomFontButton(Context context, AttributeSet attribs) {
        super(context, attribs);
        applyCustomFont(attribs);
    }

    public CustomFontButton(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
        applyCustomFont(attribs);
    }

    private void applyCustomFont(AttributeSet attribs) {
        if (attribs != null) {
            // Index 0 is the first attribute of the styled set. When it is absent, the default
            // typeface stays.
            TypedArray a = getContext().obtainStyledAttributes(attribs, ThemeAttrs.customFontButtonAttrs);

            String customFont = a.getString(0);
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }

            // The TypedArray is recycled after use, as the platform requires.
            a.recycle();
        }
    }
}
