/*
 * ProgressBar whose only override, setIndeterminate, passes straight to the superclass while
 * declaring it synchronized, so each call locks on the bar instance.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class StateControlledProgressBar extends ProgressBar {

    public StateControlledProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateControlledProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
    }
}
