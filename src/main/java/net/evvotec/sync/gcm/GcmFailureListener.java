/*
 * Turns push notifications off in CredentialPrefs when the Play services availability task it is
 * attached to fails.
 */
package net.evvotec.sync.gcm;

import com.google.android.gms.tasks.OnFailureListener;

import net.evvotec.sync.util.session.CredentialPrefs;

class GcmFailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        CredentialPrefs.setPushNotificationsEnabled(false);
    }
}
