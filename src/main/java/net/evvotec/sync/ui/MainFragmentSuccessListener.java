/*
 * Success callback for a Google Play Services task that records the services as available and then
 * asks the settings screen to reload. The availability flag is written to CredentialPrefs and to
 * the SyncAppManager singleton only when the stored flag was still false.
 */
package net.evvotec.sync.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.fragments.SettingsFragment;
import net.evvotec.sync.util.session.CredentialPrefs;

class MainFragmentSuccessListener implements OnSuccessListener<Void> {
    final MainActivity activity;

    MainFragmentSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        if (!CredentialPrefs.isGooglePlayServiceAvailable()) {
            CredentialPrefs.setGooglePlayServiceAvailable(true);
            SyncAppManager.getInstance().setGooglePlayServicesAvailable(true);
        }
        SettingsFragment settingsFragment = (SettingsFragment) this.activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        // The settings fragment exists only once it has been added under SettingsFragment.TAG;
        // otherwise there is nothing to refresh.
        if (settingsFragment != null) {
            settingsFragment.refreshSettings();
        }
    }
}
