/*
 * Text view that applies a font named in its XML attributes, loaded from the fonts asset folder,
 * and restyles the mark found in any text it is given. The restyling happens in setText, so it
 * covers text set from the layout as well as from code.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import net.evvotec.sync.ThemeAttrs;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
        applyCustomFont(attribs);
    }

    public CustomFontTextView(Context context, AttributeSet attribs) {
        super(context, attribs);
        applyCustomFont(attribs);
    }

    private void applyCustomFont(AttributeSet attribs) {
        // Without attributes, the default typeface stays.
        if (attribs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attribs, ThemeAttrs.customFontTextViewAttrs);

            String customFont = a.getString(0);
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }

            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // render the registered trademark sign as a small superscript
        int rpos = text != null ? text.toString().indexOf('\256') : -1;
        // Only the first occurrence is styled. One at index 0 is left plain because the test is
        // rpos > 0.
        if (rpos > 0) {
            SpannableStringBuilder enhanced = new SpannableStringBuilder(text);
            // Both spans cover just that one character: for a mark at index 5 they run from 5 to
            // 6, raised and at half size.
            enhanced.setSpan(new SuperscriptSpan(), rpos, rpos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            enhanced.setSpan(new RelativeSizeSpan((float) 0.5), rpos, rpos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(enhanced, type);
        } else {
            super.setText(text, type);
        }
    }
}
