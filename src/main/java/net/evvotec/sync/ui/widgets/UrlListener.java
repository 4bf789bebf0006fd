package net.evvotec.sync.ui.widgets;

/**
 * Notified with a URL string when it is selected or dismissed.
 */
public interface UrlListener {
    void onUrlDismissed(String url);

    void onUrlSelected(String url);
}
