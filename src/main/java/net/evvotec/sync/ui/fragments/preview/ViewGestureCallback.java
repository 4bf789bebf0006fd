package net.evvotec.sync.ui.fragments.preview;

import net.evvotec.sync.ui.widgets.ToolbarCallback;

/**
 * Both callbacks act only while tap toggling is enabled.
 */
class ViewGestureCallback implements ToolbarCallback {

    final TextPreviewFragment fragment;

    ViewGestureCallback(TextPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShown() {
        if (this.fragment.isTapToToggleEnabled()) {
            this.fragment.setControlsShown(false);
        }
    }

    /**
     * Goes through onTapToggle, which also locks out auto hide, whereas onShown only hides the
     * controls.
     */
    @Override
    public void onHidden() {
        if (this.fragment.isTapToToggleEnabled()) {
            this.fragment.onTapToggle();
        }
    }
}
