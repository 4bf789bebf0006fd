/*
 * Checked exception for hashing failures that can wrap the underlying cause.
 */
package net.evvotec.sync.support.crypto;

public class CryptoException extends Exception {

    public CryptoException(String detailMessage) {
        super(detailMessage);
    }

    public CryptoException(String detailMessage, Exception exc) {
        super(detailMessage, exc);
    }

}
