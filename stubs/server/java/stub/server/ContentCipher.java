package stub.server;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the file-sync service's content format: "Salted__" + 8-byte salt +
 * AES-256-CBC/PKCS5 of the plaintext, key and IV derived from the key service's hex material and
 * the salt (EVP_BytesToKey, MD5, one round). The service only stores such bytes; this class
 * serves the seeding of files from plaintext, reading them back, and previews.
 */
final class ContentCipher {
    private static final byte[] MAGIC = "Salted__".getBytes();
    private static final SecureRandom RANDOM = new SecureRandom();

    private ContentCipher() {
    }

    static byte[] encrypt(String materialHex, byte[] plain) throws GeneralSecurityException {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, materialHex, salt).doFinal(plain);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(MAGIC, 0, out, 0, 8);
        System.arraycopy(salt, 0, out, 8, 8);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static byte[] decrypt(String materialHex, byte[] stored) throws GeneralSecurityException {
        if (stored.length < 16 || !Arrays.equals(Arrays.copyOf(stored, 8), MAGIC)) {
            throw new GeneralSecurityException("no salt header");
        }
        byte[] salt = Arrays.copyOfRange(stored, 8, 16);
        return cipher(Cipher.DECRYPT_MODE, materialHex, salt).doFinal(stored, 16, stored.length - 16);
    }

    private static Cipher cipher(int mode, String materialHex, byte[] salt) throws GeneralSecurityException {
        byte[] m = hex(materialHex);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] derived = new byte[48];
        byte[] prev = new byte[0];
        for (int n = 0; n < 3; n++) {
            md5.update(prev);
            md5.update(m);
            md5.update(salt);
            prev = md5.digest();
            System.arraycopy(prev, 0, derived, n * 16, 16);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
        return c;
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String sha256(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(b));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }
}
