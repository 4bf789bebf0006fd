package net.evvotec.sync.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Option flags:
 * 8 is break lines
 * 1 is encode
 * without 1 the stream decodes
 */
public class Base64OutputStream extends FilterOutputStream {

    /**
     * Lookup table for decoding. Entries above -5 are kept, exactly -5 is skipped as whitespace,
     * and anything lower makes write throw.
     */
    private byte[] decodeTable;
    /** Do break lines when encoding? */
    private boolean breakLines;
    /** The output buffer; */
    private byte[] outBuffer;
    /** The options passed to the constructor */
    private int options;
    /** The count of bytes encoded on a line so far */
    private int charsOnLine;
    /** The position in the buffer where we should deposit a byte. */
    private int position;
    /** Are we encoding or decoding. */
    private boolean encode;
    /** Bytes per block: 3 when encoding, 4 when decoding */
    private int blockSize;
    /** Buffer for streaming */
    private byte[] buffer;

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        // A block is 3 raw bytes in and 4 characters out when encoding, and 4 characters in when
        // decoding.
        this.blockSize = encode ? 3 : 4;
        this.buffer = new byte[blockSize];
        this.position = 0;
        this.charsOnLine = 0;
        // Four bytes covers both directions: one encoded block, or the bytes that decodeBlock
        // reports for one block.
        this.outBuffer = new byte[4]; //four output bytes per block.
        this.options = options;
        this.decodeTable = Base64.getDecodeTable(options);
    }

    /**
     * Writes any leftover block, then closes the stream.
     *
     */
    @Override
    public void close() throws IOException {
        //1. Ensure that leftover items are properly written.
        if (position > 0) {
            if (encode) {
                // A partial block of 1 or 2 bytes is encoded using position as its length, so the
                // unfilled slots in buffer are not read as data.
                Base64.encodeBlock(outBuffer, buffer, position, options);
                out.write(outBuffer);
                position = 0;
            } else {
                // When decoding, 1 to 3 leftover characters mean the meaningful input was not a
                // multiple of 4.
                super.close();
                throw new IOException("Base64 input not properly padded.");
            }
        }

        //2. Flush and close
        super.close();

        //3. Nullify buffers
        buffer = null;
        // Any write after close fails, because buffer and out are now null.
        out = null;
    }

    /**
     * @param theByte the byte to write
     */
    @Override
    public void write(int theByte) throws IOException {
        //Encoding suits the buffer well, since 3 bytes make 4 base64 bytes.
        if (encode) {
            //Encoding
            buffer[(position++)] = (byte) theByte;
            if (position >= blockSize) { //Enough to encode.
                Base64.encodeBlock(outBuffer, buffer, blockSize, options);
                out.write(outBuffer);
                charsOnLine += 4; //Always 4 chars, even if padding included.
                // With line breaks on, a newline follows every 19 blocks (19 × 4 = 76 characters).
                if ((breakLines) && (charsOnLine >= 76)) {
                    out.write('\n'); //Only this type of newline.
                    charsOnLine = 0; //reset the line counter
                }
                position = 0; //reset buffer location.
            }
        } else {
            //Else, Decoding
            //Meaningful Base64 characters are often interspersed with "whitespace" or non-meaningful characters.
            //For example, the newline character (\n) may be interspersed to denote lines of a certain length.
            //Characters that are not part of the "Base64 alphabet" but may still appear are given a
            //value of -5 in the Base64 table and are skipped; any other character outside the alphabet throws.
            if (decodeTable[theByte & 0x7F] > -5) {
                // Only the low 7 bits pick the table entry, so bytes 128 and up share entries with
                // 0 to 127.
                buffer[(position++)] = (byte) theByte;
                if (position >= blockSize) {
                    // Only len bytes are written, the count decodeBlock returns, which can be
                    // fewer than outBuffer holds.
                    int len = Base64.decodeBlock(buffer,0, outBuffer, 0, options);
                    out.write(outBuffer, 0, len);
                    position = 0;
                }
            } else if (decodeTable[theByte & 0x7F] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            } //end else:  non-white space or padding
        } //end else:  decoding
    } //end write

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var>
     * bytes are written.
     *
     * @param theBytes array from which to read bytes
     * @param off      offset for array
     * @param len      max number of bytes to read into array
     */
    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        //Just call write a bunch of times.
        for (int i = 0; i < len; i++) {
             // The byte widens to a sign-extended int; the encode path casts it back and the
             // decode path masks it, so negative values are handled.
             write(theBytes[off + i]);
        }
    }
}
