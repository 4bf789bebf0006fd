/*
 * An empty view whose top margin is set to the top system window inset, so views laid out after it
 * begin below that inset.
 */
package net.evvotec.sync.util.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

public class ToolbarPaddingView extends View {
    public ToolbarPaddingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarPaddingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin
                = insets.getSystemWindowInsetTop();
        return super.onApplyWindowInsets(insets);
    }
}
