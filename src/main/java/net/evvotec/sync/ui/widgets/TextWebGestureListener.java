/*
 * Handles gestures for TextWebView. A double tap steps the zoom back toward the scale recorded at
 * page load. A confirmed single tap asks the toolbar callback to hide, and a scroll asks it to
 * show.
 */
package net.evvotec.sync.ui.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TextWebGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TextWebView webView;

    TextWebGestureListener(TextWebView textWebView) {
        this.webView = textWebView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The gap is rounded up to whole zoom steps: current 2.3 and initial 1.0 give ceil(1.3) =
        // 2, so two zoomOut calls; current 0.5 and initial 1.0 give ceil(-0.5) = 0, so no step is
        // taken.
        int difference = (int)Math.ceil(webView.currentScale - webView.initialScale);
        for (int i = 0; i < Math.abs(difference); i++) {
            if (difference < 0) {
                webView.zoomIn();
            } else {
                webView.zoomOut();;
            }
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(webView.gestureCallback != null){
            webView.gestureCallback.onHidden();
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(webView.gestureCallback != null){
            webView.gestureCallback.onShown();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
