/*
 * Records, clears and reads whether the agreement was accepted, keeping that flag in
 * CredentialPrefs; the injected AgreementStorage is only checked for null.
 */
package net.evvotec.sync.agreement.controller;

import java.util.Objects;

import net.evvotec.sync.storage.agreement.AgreementStorage;
import net.evvotec.sync.util.session.CredentialPrefs;

public final class AgreementController {
    private final AgreementStorage agreementStorage;

    public AgreementController(AgreementStorage agreementStorage) {
        this.agreementStorage = agreementStorage;
    }

    public void accept() {
        // Each method throws NullPointerException before touching preferences if the controller
        // was built with a null storage.
        Objects.requireNonNull(this.agreementStorage);
        CredentialPrefs.setAgreementAccepted(true);
    }

    public void reset() {
        Objects.requireNonNull(this.agreementStorage);
        CredentialPrefs.clearAgreementAccepted();
    }

    public boolean isAccepted() {
        Objects.requireNonNull(this.agreementStorage);
        return CredentialPrefs.isAgreementAccepted();
    }
}
