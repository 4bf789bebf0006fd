/*
 * Shows documents in a WebView with JavaScript off and pinch zoom without on-screen controls. URLs
 * ending in .csv go to an HtmlExportTask instead of loading directly, and a null URL is only
 * reported to the page callback. TextWebChromeClient, TextWebViewClient and TextWebGestureListener
 * read and write the package-private fields here: both scales, both callbacks and the task.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TextWebView extends WebView {

    ToolbarCallback gestureCallback;
    private GestureDetector gestureDetector;
    /**
     * Scale recorded when a page finishes loading; a double tap zooms back toward it.
     */
    float initialScale;
    /**
     * Kept current by TextWebViewClient.onScaleChanged.
     */
    float currentScale;
    /**
     * The running CSV conversion, if any; it is cancelled when the view leaves the window.
     */
    AsyncTask csvTask;
    UrlListener pageCallback;

    public TextWebView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupWebView(context);
    }

    private void setupWebView(final Context context) {
        WebSettings settings = getSettings();
        getSettings().setJavaScriptEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        setWebChromeClient(new TextWebChromeClient(this));
        setWebViewClient(new TextWebViewClient(this));
        gestureDetector = new GestureDetector(context, new TextWebGestureListener(this));
    }

    public void setPageCallback(UrlListener pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setGestureCallback(ToolbarCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public void loadUrl(String url) {
        // A null URL loads nothing and is reported through onUrlSelected(null).
        if(url == null){
            if(pageCallback != null){
                pageCallback.onUrlSelected(null);
            }
        }
        else if (url.endsWith(".csv")) {
            // The suffix check is case-sensitive, so "data.CSV" goes to super.loadUrl instead.
            csvTask = new HtmlExportTask(this, null).execute(url);
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(csvTask != null){
            // cancel(true) allows the task's background thread to be interrupted.
            csvTask.cancel(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector !=null){
            gestureDetector.onTouchEvent(event);
        }
        // The detector only observes, and the event still reaches WebView for scrolling and zoom.
        return super.onTouchEvent(event);
    }


    public TextWebView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setupWebView(context);
    }

    void setCsvTask(AsyncTask csvTask) {
        this.csvTask = csvTask;
    }
}
