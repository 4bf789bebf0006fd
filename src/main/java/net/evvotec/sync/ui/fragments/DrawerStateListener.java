/*
 * Callbacks for drawer opened, closed, slide offset and state changes.
 */
package net.evvotec.sync.ui.fragments;

public interface DrawerStateListener {
    void onDrawerOpened();

    void onDrawerClosed();

    void onDrawerSlide(final float offset);

    void onDrawerStateChanged(int state);
}
