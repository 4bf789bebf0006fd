/*
 * Forwards refresh clicks from the error screen to the host's RetryCallback, skipping them while
 * none is attached.
 */
package net.evvotec.sync.ui.fragments.login;

import android.view.View;

class RefreshButtonListener implements View.OnClickListener {

    final ErrorFragment fragment;

    RefreshButtonListener(ErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.retry();
        }
    }
}
