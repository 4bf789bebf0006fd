/*
 * Success callback for a Google Play Services task that marks the services as available. It writes
 * the flag to CredentialPrefs and to the SyncAppManager singleton only when the stored flag was
 * false, so repeated successes change nothing.
 */
package net.evvotec.sync.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.session.CredentialPrefs;

class MainSuccessListener implements OnSuccessListener<Void> {
    final MainActivity activity;

    MainSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        if (!CredentialPrefs.isGooglePlayServiceAvailable()) {
            CredentialPrefs.setGooglePlayServiceAvailable(true);
            SyncAppManager.getInstance().setGooglePlayServicesAvailable(true);
        }
    }
}
