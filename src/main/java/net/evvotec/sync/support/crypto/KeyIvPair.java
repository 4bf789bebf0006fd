/*
 * Immutable pair of hex strings: the AES key and the IV that initCipher derives.
 */
package net.evvotec.sync.support.crypto;

class KeyIvPair {

    private final String key;
    private final String iv;

    public KeyIvPair(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return this.key;
    }

    public String getIv() {
        return this.iv;
    }

}
