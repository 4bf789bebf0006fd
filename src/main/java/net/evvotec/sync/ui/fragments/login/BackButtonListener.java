/*
 * Click listener for the error screen's back button that forwards the click to the host activity's
 * back handling.
 */
package net.evvotec.sync.ui.fragments.login;

import android.view.View;

import androidx.activity.ComponentActivity;

class BackButtonListener implements View.OnClickListener {

    final ErrorFragment fragment;

    BackButtonListener(ErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ComponentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the click is ignored then.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
