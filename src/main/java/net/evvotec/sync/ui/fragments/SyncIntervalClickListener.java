/*
 * Maps a clicked position in the passcode interval list to a delay in milliseconds, stores it with
 * CredentialPrefs.setPasscodeInterval and refreshes the settings screen.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import net.evvotec.sync.util.session.CredentialPrefs;

class SyncIntervalClickListener implements AdapterView.OnItemClickListener {

    final SettingsFragment fragment;

    SyncIntervalClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // interval in milliseconds for the picked position
        final long interval;
        // Positions 1 to 5 map to 1, 5, 15, 60 and 240 minutes; for example, position 3 gives
        // 900000 ms, which divided by 60000 is 15. Position 0 and any other position store 0.
        switch (i) {
            case 1:
                interval = 60000L;
                break;

            case 2:
                interval = 300000L;
                break;

            case 3:
                interval = 900000L;
                break;

            case 4:
                interval = 3600000L;
                break;

            case 5:
                interval = 14400000L;
                break;

            case 0:
            default:
                interval = 0;
                break;
        }

        CredentialPrefs.setPasscodeInterval(interval);
        fragment.refreshSettings();
    }
}
