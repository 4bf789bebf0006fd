package net.evvotec.sync.ui.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view of the image preview. Besides its own click handling it lets any number of touch
 * listeners watch every touch event; their results don't consume the event.
 */
public class PhotoView extends AppCompatImageView {

    private final List<OnTouchListener> touchListeners = new ArrayList<>();

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addTouchListener(OnTouchListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnTouchListener listener : touchListeners) {
            listener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
