/*
 * Holds no state or methods; AgreementController only checks that an instance was supplied.
 */
package net.evvotec.sync.storage.agreement;

public final class AgreementStorage {
}
