/*
 * Wraps a caller's success listener: when Play services become available it enables push and
 * un-hides the option in CredentialPrefs, then calls the delegate with null.
 */
package net.evvotec.sync.gcm;

import com.google.android.gms.tasks.OnSuccessListener;

import net.evvotec.sync.util.session.CredentialPrefs;

class GcmSuccessListener implements OnSuccessListener<Void> {
    final OnSuccessListener<Void> delegate;

    GcmSuccessListener(OnSuccessListener<Void> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(Void aVoid) {
        CredentialPrefs.setPushNotificationsEnabled(true);
        CredentialPrefs.setPushNotificationsHidden(false);
        delegate.onSuccess(null);
    }
}
