package net.evvotec.sync.encoding;

/**
 * Base64 blocks as Base64OutputStream uses them, and whole arrays for ResponseUtils. Option flags:
 * 8 breaks lines after 76 characters, 16 selects the URL-safe alphabet ('-' and '_' in place of
 * '+' and '/'). Padding with '=' is always written.
 */
public class Base64 {

    /** Decode table value of characters that are skipped: whitespace. */
    private static final byte WHITE_SPACE = -5;

    /** Decode table value of the padding character. */
    private static final byte EQUALS_SIGN = -1;

    /** Decode table value of characters outside the alphabet. */
    private static final byte INVALID = -9;

    private static final byte[] STANDARD_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    private static final byte[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    private static byte[] getAlphabet(int options) {
        return (options & 16) != 0 ? URL_SAFE_ALPHABET : STANDARD_ALPHABET;
    }

    private static final byte[] STANDARD_DECODE_TABLE = buildDecodeTable(STANDARD_ALPHABET);

    private static final byte[] URL_SAFE_DECODE_TABLE = buildDecodeTable(URL_SAFE_ALPHABET);

    /**
     * 128 entries, indexed by the 7-bit character: its 6-bit value, -1 for '=', -5 for whitespace
     * and -9 for anything else.
     */
    public static byte[] getDecodeTable(int options) {
        return (options & 16) != 0 ? URL_SAFE_DECODE_TABLE : STANDARD_DECODE_TABLE;
    }

    private static byte[] buildDecodeTable(byte[] alphabet) {
        byte[] table = new byte[128];
        java.util.Arrays.fill(table, INVALID);
        for (int i = 0; i < alphabet.length; i++) {
            table[alphabet[i]] = (byte) i;
        }
        table['='] = EQUALS_SIGN;
        table[' '] = WHITE_SPACE;
        table['\t'] = WHITE_SPACE;
        table['\n'] = WHITE_SPACE;
        table['\r'] = WHITE_SPACE;
        table['\f'] = WHITE_SPACE;
        return table;
    }

    /**
     * Encodes the first len bytes (1 to 3) of source into the 4 characters of destination, padded
     * with '='.
     */
    public static void encodeBlock(byte[] destination, byte[] source, int len, int options) {
        byte[] alphabet = getAlphabet(options);
        int bits = (source[0] & 0xff) << 16;
        if (len > 1) {
            bits |= (source[1] & 0xff) << 8;
        }
        if (len > 2) {
            bits |= source[2] & 0xff;
        }
        destination[0] = alphabet[(bits >>> 18) & 0x3f];
        destination[1] = alphabet[(bits >>> 12) & 0x3f];
        destination[2] = len > 1 ? alphabet[(bits >>> 6) & 0x3f] : (byte) '=';
        destination[3] = len > 2 ? alphabet[bits & 0x3f] : (byte) '=';
    }

    /**
     * Decodes the 4 characters at source[srcOffset] into destination and returns the number of
     * bytes written, which is 1 to 3 depending on the padding.
     */
    public static int decodeBlock(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        byte[] table = getDecodeTable(options);
        int bits = (table[source[srcOffset] & 0x7f] << 18) | (table[source[srcOffset + 1] & 0x7f] << 12);
        destination[destOffset] = (byte) (bits >>> 16);
        if (source[srcOffset + 2] == '=') {
            return 1;
        }
        bits |= table[source[srcOffset + 2] & 0x7f] << 6;
        destination[destOffset + 1] = (byte) (bits >>> 8);
        if (source[srcOffset + 3] == '=') {
            return 2;
        }
        bits |= table[source[srcOffset + 3] & 0x7f];
        destination[destOffset + 2] = (byte) bits;
        return 3;
    }

    public static String encodeToString(byte[] source, int options) {
        boolean breakLines = (options & 8) != 0;
        StringBuilder result = new StringBuilder((source.length + 2) / 3 * 4);
        byte[] block = new byte[3];
        byte[] encoded = new byte[4];
        int charsOnLine = 0;
        for (int i = 0; i < source.length; i += 3) {
            int len = Math.min(3, source.length - i);
            System.arraycopy(source, i, block, 0, len);
            encodeBlock(encoded, block, len, options);
            result.append(new String(encoded, java.nio.charset.StandardCharsets.US_ASCII));
            charsOnLine += 4;
            if (breakLines && charsOnLine >= 76 && i + 3 < source.length) {
                result.append('\n');
                charsOnLine = 0;
            }
        }
        return result.toString();
    }
}
