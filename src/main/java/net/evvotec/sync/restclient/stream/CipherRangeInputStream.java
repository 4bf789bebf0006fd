/*
 * Encrypts a source stream on the fly and serves one byte range of the encrypted form. That form
 * is a salt header built from the key, then AesCipherHelper output for each source chunk, ending
 * with the cipher's final block. `position` counts encrypted bytes already passed. A refill below
 * `start` encrypts and discards output to reach it; later refills encrypt the next chunk, and
 * reads stop at `end`. The range comes from the constructor or setRange.
 */
package net.evvotec.sync.restclient.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.support.crypto.AesCipherHelper;

public class CipherRangeInputStream extends InputStream {

    /**
     * Encrypted bytes produced but not yet returned; null until the first refill and again after
     * close.
     */
    private ByteBuffer buf;
    /**
     * Set once the source returned -1 and the cipher's final block was taken, so refills stop
     * reading the source.
     */
    private boolean eof = false;

    /**
     * Opened network/file stream to encrypt.
     */
    private final InputStream src;

    /**
     * Total number of bytes to be encrypted.
     */
    private final long size;

    /**
     * Total number of bytes to be encrypted with added blocks.
     */
    private final long paddedSize;

    /**
     * Encoded position.
     */
    private long position;

    /**
     * Range start in encoded size.
     */
    private long start;

    /**
     * Range end (exclusive) in encoded size.
     */
    private long end;

    /**
     * Key string handed to the cipher; a random one is made when none is given.
     */
    private final String key;

    /**
     * Crypto strategy wrapper object.
     */
    private final AesCipherHelper encryptor;

    public CipherRangeInputStream(InputStream src, String encMode, long start, long encSize, String key)
            throws IOException, RestException {
        this.src = src;
        // The declared size is used unless the source reports more bytes available right now.
        this.size = Math.max(encSize, src.available());
        // Whole 16-byte blocks of the size plus two more blocks
        this.paddedSize = (size / 16 + 2) * 16;
        // A start outside 0..paddedSize-1 falls back to 0; the end defaults to the whole padded
        // length.
        this.start = 0 <= start && start < paddedSize ? start : 0;
        this.end = paddedSize;
        // Without a key, 8 random bytes are turned into a hex string, which getKey then exposes to
        // the caller.
        if (key == null) {
            try {
                SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
                byte[] data = new byte[8];
                prng.nextBytes(data);
                key = AesCipherHelper.bytesToHex(data);
            } catch (NoSuchAlgorithmException ex) {
                // A missing PRNG algorithm is reported as RestException code 25.
                throw new RestException(25, ex.getMessage(), ex);
            }
        }
        this.key = key;
        this.encryptor = new AesCipherHelper();
        this.encryptor.initCipher(0, encMode, this.key, null, 0L);
    }

    /**
     * Encrypts and discards output until position reaches offset. The first chunk at position 0 is
     * the salt header and later ones come from the cipher, with doFinal at source end setting eof.
     * sumOfEncrypted holds the bytes of every chunk before the last, so buf is placed at offset
     * minus that sum inside the last chunk. E.g. with a 16-byte header and offset 20: the header
     * brings position to 16, the next cipher chunk passes 20, sumOfEncrypted is 16 and buf starts
     * at index 4.
     */
    private void advanceTo(long offset) throws IOException, RestException {
        if (offset <= 0)
            return;
        byte[] buff = new byte[1024 * 1024];
        byte[] encryptedData = new byte[0];
        int read, sumOfEncrypted = 0;
        while (position < offset) {
            sumOfEncrypted += encryptedData.length;
            if (position == 0) {
                encryptedData = AesCipherHelper.buildSaltHeader(key);
            } else {
                read = src.read(buff);
                if (read != -1) {
                    encryptedData = encryptor.processChunk(buff, read);
                } else {
                    encryptedData = encryptor.doFinal();
                    eof = true;
                }
            }
            position += encryptedData.length;
        }
        buf = ByteBuffer.wrap(encryptedData);
        ((Buffer) buf).position((int) (offset - sumOfEncrypted));
        position = offset;
    }

    private int fillBuffer() throws IOException {
        // Refills only when nothing is buffered yet, or the buffer is drained and the source is
        // not exhausted; otherwise the leftover buffer is used as is.
        if (buf == null || buf.remaining() <= 0 & !eof) {
            try {
                // While below the range start, skipping also loads the chunk that holds the start
                // byte.
                if (start > position) {
                    advanceTo(start);
                } else {
                    ArrayList<byte[]> list = new ArrayList<>();
                    // The salt header precedes all cipher output, so it is emitted only when
                    // nothing has been passed yet.
                    if (position == 0) {
                        list.add(AesCipherHelper.buildSaltHeader(key));
                    }

                    byte[] buff = new byte[1024 * 1024];
                    int read, got = 0;
                    // Reads until some cipher output is ready; only a read of -1 is taken as the
                    // end of the source.
                    while (got == 0 && !eof) {
                        read = src.read(buff);
                        byte[] out = read != -1 ? encryptor.processChunk(buff, read) : encryptor.doFinal();
                        eof = read == -1;
                        list.add(out);
                        got = out == null ? 0 : out.length;
                    }

                    // The header and every non-null cipher output are joined into one buffer, read
                    // from its beginning.
                    int sum = 0;
                    for (byte[] bytes : list) {
                        sum += bytes == null ? 0 : bytes.length;
                    }

                    ByteBuffer b = ByteBuffer.allocate(sum);
                    for (byte[] bytes : list) {
                        if (bytes != null) {
                            b.put(bytes, 0, bytes.length);
                        }
                    }
                    ((Buffer) b).rewind();
                    buf = b;
                }
            } catch (RestException e) {
                // A cipher failure is printed and swallowed; the caller then sees whatever is
                // still buffered, or 0 if nothing is.
                e.printStackTrace();
            }
        }

        return buf != null ? buf.remaining() : 0;
    }

    /**
     * Range start.
     */
    public long getStart() {
        return start;
    }

    /**
     * Total number of bytes to be encrypted with added blocks.
     */
    public long getPaddedSize() {
        return paddedSize;
    }

    /**
     * Encoded position.
     */
    public long getPosition() {
        return position;
    }

    public void setRange(long start, long end) {
        this.start = 0 <= start && start < paddedSize ? start : 0;
        this.end = end;
    }

    @Override
    public int available() {
        // Measured against the padded size rather than the range end, and truncated to int.
        return (int) (paddedSize - position);
    }

    @Override
    public void close() throws IOException {
        src.close();
        if (buf != null) {
            ((Buffer) buf).clear();
            buf = null;
        }
    }

    public long getLength() {
        // E.g. paddedSize 128 with a range of 32 to 64 gives 32; an end past the padded size is
        // clipped to it.
        return Math.min(paddedSize, end) - start;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int read() throws IOException {
        // Reads stop at the range end even if more encrypted bytes could be produced.
        if (position >= end) {
            return -1;
        }
        // End of data is reported only when the refill produced nothing and the source is
        // exhausted.
        if (0 >= fillBuffer() && eof) {
            return -1;
        }

        position++;
        return buf.get() & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int count) throws IOException {
        if (position >= end) {
            return -1;
        }

        if (0 >= fillBuffer() && eof) {
            return -1;
        }

        // Returns at most what one buffered chunk holds, clipped to the caller's count and the
        // range end; e.g. 10 bytes before end with 1000 buffered returns 10.
        int toRead = Math.min(count, Math.min(buf.remaining(), (int) (end - position)));
        buf.get(b, off, toRead);
        position += toRead;
        return toRead;
    }

    public String getKey() {
        return key;
    }
}
