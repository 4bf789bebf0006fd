/*
 * Carries a view and a show flag into a posted task, which shows or hides the soft keyboard
 * through UiUtils.toggleKeyboard.
 */
package net.evvotec.sync.util.ui;

import android.view.View;

class SoftInputRunnable implements Runnable {
    final View view;
    final boolean show;

    SoftInputRunnable(View view, boolean show) {
        this.view = view;
        this.show = show;
    }

    @Override
    public void run() {
        UiUtils.toggleKeyboard(view, show);
    }
}
