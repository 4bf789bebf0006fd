/*
 * Provides a radio button that, when an XML attribute supplies a drawable, paints only that
 * drawable instead of the normal radio rendering. The drawable is centered and shrunk to fit the
 * view when it is larger. Each draw copies the button's drawable state onto it, so a state-list
 * drawable follows checked and pressed changes.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import net.evvotec.sync.ThemeAttrs;

public class RadioImageButton extends AppCompatRadioButton {

    private Drawable drawable;

    public RadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RadioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads index 0 of ThemeAttrs.themeAttrIds4 as the drawable; with no attrs, or with that
     * attribute unset, drawable stays null and onDraw falls back to the default look.
     */
    private void initAttributes(Context context, AttributeSet attrs){
        if(attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, ThemeAttrs.themeAttrIds4, 0, 0);
                drawable = a.getDrawable(0);
            }
            finally {
                // Recycled in finally so the TypedArray is released even if getDrawable throws.
                if(a != null)
                    a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawable != null) {
            // Refreshed on every draw so the image matches the button's current checked or pressed
            // state.
            drawable.setState(getDrawableState());
            final double drawableHeight = drawable.getIntrinsicHeight();
            final double drawableWidth = drawable.getIntrinsicWidth();
            final double viewWidth = getWidth();
            final double viewHeight = getHeight();
            double ratio = 1.0; // only scale down if it is bigger than the view
            // Smaller drawables keep their intrinsic size. Example: a 200x100 drawable in a
            // 100x100 view gives ratio min(0.5, 1.0) = 0.5, so it is drawn 100x50.
            if (drawableWidth > viewWidth || drawableHeight > viewHeight) {
                ratio = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
            }
            // This is the left inset, half the unused horizontal space; for the example above,
            // left = (100-100)/2 = 0 and top = (100-50)/2 = 25, so the bounds become (0, 25, 100,
            // 75).
            int scaledAndCenteredImageRight = (int) (0.5 * (viewWidth - ratio * drawableWidth));
            int scaledAndCenteredImageTop = (int) (0.5 * (viewHeight - ratio * drawableHeight));
            drawable.setBounds(scaledAndCenteredImageRight, scaledAndCenteredImageTop, (int) (viewWidth - scaledAndCenteredImageRight), (int) (viewHeight - scaledAndCenteredImageTop));
            drawable.draw(canvas);
        }
        else
            super.onDraw(canvas);
    }
}
