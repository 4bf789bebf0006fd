/*
 * Fires on the Timer's background thread and posts the hide step to the UI thread, unless the
 * fragment is detached or the user toggled the controls by hand.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.app.Activity;

import java.util.TimerTask;

class HideTimerTask extends TimerTask {

    final AutoHideFragment owner;

    HideTimerTask(AutoHideFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        Activity activity = owner.getActivity();
        if (activity == null || owner.userLocked) {
            return;
        }
        activity.runOnUiThread(new ControlsHideRunnable(this));
    }
}
