package net.evvotec.sync.ui.widgets;

/**
 * Notified when a toolbar is hidden and when it is shown.
 */
public interface ToolbarCallback {
    void onHidden();

    void onShown();
}
