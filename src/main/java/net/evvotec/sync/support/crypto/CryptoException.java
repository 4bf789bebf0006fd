package net.evvotec.sync.support.crypto;

public class CryptoException extends Exception {

    public CryptoException(String detailMessage) {
        super();
    }

    public CryptoException(String detailMessage, Exception exc) {
        super(exc);
    }

}
