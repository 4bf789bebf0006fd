/*
 * Runs on the UI thread after the hide delay and hides the controls, but only while the owner's
 * content is visible.
 */
package net.evvotec.sync.ui.fragments.preview;

class ControlsHideRunnable implements Runnable {

    final HideTimerTask hideTask;

    ControlsHideRunnable(final HideTimerTask hideTask) {
        this.hideTask = hideTask;
    }

    @Override
    public void run() {
        if (this.hideTask.owner.visible) {
            this.hideTask.owner.setControlsShown(false);
        }
    }
}
