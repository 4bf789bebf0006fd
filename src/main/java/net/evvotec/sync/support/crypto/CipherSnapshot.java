/*
 * Records a stream position as toSnapshot passes it: getAlias returns the alias, getData the saved
 * ciphertext bytes and getPosition the processed-byte count.
 */
package net.evvotec.sync.support.crypto;

public class CipherSnapshot {

    private final String data;
    private final byte[] position;
    private final long alias;

    public CipherSnapshot(String data, byte[] position, long alias) {
        this.data = data;
        this.position = position;
        this.alias = alias;
    }

    public byte[] getData() {
        return position;
    }

    public long getPosition() {
        return alias;
    }

    public String getAlias() {
        return data;
    }

}
