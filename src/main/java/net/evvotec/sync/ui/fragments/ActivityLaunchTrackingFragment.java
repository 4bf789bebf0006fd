/*
 * A fragment whose two overridden launch methods, with and without a request code, call
 * SyncAppManager setSyncEnabled(true) after the superclass starts the activity.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.evvotec.sync.SyncAppManager;

public class ActivityLaunchTrackingFragment extends Fragment {
    @Override
    public void startActivity(final Intent intent) {
        super.startActivity(intent);
        SyncAppManager.getInstance().setSyncEnabled(true);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        super.startActivityForResult(intent, requestCode);
        SyncAppManager.getInstance().setSyncEnabled(true);
    }
}
