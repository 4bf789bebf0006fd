/*
 * Handles two kinds of AES work. Static helpers encrypt and decrypt short strings with a key kept
 * in CredentialPrefs, moving tokens made under encryption version 2 to a newly generated key, and
 * convert between bytes and upper-case hex. An instance streams data through AES/CBC/PKCS5Padding:
 * initCipher derives the key and IV by chained MD5 hashes and may resume from saved ciphertext,
 * processChunk then takes successive pieces of input, and doFinal ends the stream. toSnapshot
 * records the position so a later initCipher can continue from it.
 */
package net.evvotec.sync.support.crypto;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.util.session.CredentialPrefs;

public class AesCipherHelper {

    private static final String KEY_SHA1PRNG = "SHA1PRNG";
    // 0 encrypts, 1 decrypts
    private int mode;
    private String alias;
    /**
     * Holds the last ciphertext for resuming: the final 16 output bytes when encrypting, or the
     * final 32 input bytes when decrypting.
     */
    private byte[] buffer;
    /**
     * Holds input that does not fill a whole blockSize unit; it is null when nothing is left over
     * and is fed to the cipher by doFinal.
     */
    private byte[] pending;
    private long processedBytes;
    private Cipher cipher;
    private int blockSize;

    /**
     * Returns 16 bytes: the eight ASCII bytes of "Salted__" followed by the first eight bytes
     * decoded from salt. The salt therefore needs at least 16 hex digits. This is the layout
     * extractSalt reads.
     */
    public static byte[] buildSaltHeader(String salt) {
        byte[] result = new byte["Salted__".getBytes().length + 8];
        System.arraycopy(
            "Salted__".getBytes(), 0, result, 0, "Salted__".getBytes().length);
        System.arraycopy(
            hexToBytes(salt), 0, result, "Salted__".getBytes().length, 8
        );
        return result;
    }

    /**
     * Returns "" for null input. Under encryption version 2, the token is first decrypted with the
     * older derived key, re-encrypted under a fresh key and saved with CredentialPrefs.setToken.
     * The final decryption below then works on that re-encrypted token.
     */
    public static String decryptString(String method) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (method == null) {
            return "";
        }
        if (CredentialPrefs.getEncryptionVersion() == 2) {
            // legacy key derived from a seeded PRNG; re-encrypt with a freshly generated key
            String previous_id = new String(loadKey());
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // The old 128-bit key is not stored; a KeyGenerator fed from this generator produces
            // it, with the generator seeded from the stored key value.
            SecureRandom sr = SecureRandom.getInstance(KEY_SHA1PRNG, "Crypto");
            sr.setSeed(previous_id.getBytes());
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            byte[] prevRawKey = skey.getEncoded();
            byte[] encrypted = hexToBytes(method);
            SecretKeySpec skeySpec = new SecretKeySpec(prevRawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(encrypted);
            String originalString = new String(original);
            generateAndStoreKey();
            method = encryptString(originalString);
            CredentialPrefs.setToken(method);
        }
        byte[] rawKey = loadKey();
        byte[] encrypted = hexToBytes(method);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] original = cipher.doFinal(encrypted);
        return new String(original);
    }

    /**
     * Encrypts the string's default-charset bytes and returns upper-case hex. At version 2 or
     * below, a new key is always generated first. Above version 2, a key is generated only when
     * none is stored, so the stored key is reused.
     */
    public static String encryptString(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (CredentialPrefs.getEncryptionVersion() > 2) {
            if ("".equals(CredentialPrefs.getCredentials2Value())) {
                generateAndStoreKey();
            }
        } else {
            generateAndStoreKey();
        }
        byte[] rawKey = loadKey();
        byte[] original = value.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(original);
        return bytesToHex(encrypted);
    }

    /**
     * Returns the MD5 of the hex-decoded concatenation method + data as 32 upper-case hex digits.
     * Either argument may be null, but not both. Any failure, such as a non-hex character, comes
     * back as CryptoException.
     */
    private static String md5Hash(String method, String data) throws CryptoException {
        try {
            String toDigest = method;
            if (method != null) {
                if (data != null) {
                    toDigest += (data);
                }
            } else {
                if (data != null) {
                    toDigest = data;
                } else {
                    throw new CryptoException("No data for hash");
                }
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] encrypted = digest.digest(hexToBytes(toDigest));
            return bytesToHex(encrypted);
        } catch (Exception exc) {
            throw new CryptoException("Unable to get hash", exc);
        }
    }

    /**
     * Above version 2 the stored key is Base64 text, the form generateAndStoreKey writes;
     * otherwise the stored string's own bytes are used.
     */
    private static byte[] loadKey() {
        return CredentialPrefs.getEncryptionVersion() > 2
            ? Base64.decode(CredentialPrefs.getCredentials2Value(), Base64.DEFAULT)
            : CredentialPrefs.getCredentials2Value().getBytes();
    }

    /**
     * Returns the eight salt bytes as hex only when the header is exactly 16 bytes and starts with
     * "Salted__"; otherwise it returns null.
     */
    public static String extractSalt(byte[] header) {
        byte[] buffer = new byte["Salted__".getBytes().length];
        byte[] result = new byte[8];
        if (header.length == 16) {
            System.arraycopy(header, 0, buffer, 0, 8);
            System.arraycopy(header, 8, result, 0, 8);
            if ("Salted__".equals(new String(buffer))) {
                return bytesToHex(result);
            }
        }
        return null;
    }

    /**
     * Sets "encryption_version_preference" to 3, then stores a random 256-bit AES key as Base64
     * under "Credentials2_preference". apply() updates the in-memory preferences at once and
     * writes them to disk later.
     */
    private static void generateAndStoreKey() throws NoSuchAlgorithmException {
        SharedPreferences.Editor editor = CredentialPrefs.getCredentials2Preferences().edit();
        editor.putInt("encryption_version_preference", 3);
        editor.apply();
        SecureRandom sr = new SecureRandom();
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        byte[] rawKey = skey.getEncoded();
        rawKey = Base64.encodeToString(rawKey, Base64.DEFAULT).getBytes();
        SharedPreferences.Editor editor2 = CredentialPrefs.getCredentials2Preferences().edit();
        editor2.putString("Credentials2_preference", new String(rawKey));
        editor2.apply();
    }

    /**
     * Decodes two hex digits per byte, in either case. With an odd length the last digit is
     * ignored, so "A5F" gives the single byte 0xA5. A non-hex digit throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuffer toDigest = new StringBuffer(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte
            // 0xA5 gives 'A' and then '5'.
            toDigest.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
            toDigest.append("0123456789ABCDEF".charAt(b & 0x0F));
        }
        return toDigest.toString();
    }

    /**
     * Passes any pending bytes as the last input; padding or block-size errors become
     * RestException code 27.
     */
    public byte[] doFinal() throws RestException {
        try {
            if (pending == null) {
                return cipher.doFinal();
            } else {
                return cipher.doFinal(pending);
            }
        } catch (IllegalBlockSizeException exc) {
            throw new RestException(27, exc.getMessage(), exc);
        } catch (BadPaddingException exc) {
            throw new RestException(27, exc.getMessage(), exc);
        }
    }

    /**
     * The snapshot holds buffer itself, not a copy, so later processChunk calls change the bytes
     * it returns.
     */
    public CipherSnapshot toSnapshot() {
        return new CipherSnapshot(alias, buffer, processedBytes);
    }

    /**
     * Mode 0 encrypts and mode 1 decrypts. With bytes null the stream starts at the derived IV.
     * Otherwise bytes is a snapshot's data, at least blockSize long, and position is that
     * snapshot's processed-byte count.
     */
    public void initCipher(int mode, String key, String alias, byte[] bytes, long position) throws RestException {
        this.mode = mode;
        KeyIvPair pair = null;
        try {
            // With k = key + alias read as hex: h1 = MD5(k), h2 = MD5(h1 + k), h3 = MD5(h2 + k).
            // h1 + h2 is 64 hex digits, giving a 32-byte AES-256 key, and h3 gives the 16-byte IV.
            String keyDataStr = key + alias;
            String m_nkey = md5Hash(null, keyDataStr);
            String m_niv = md5Hash(m_nkey, keyDataStr);
            String m_key = md5Hash(m_niv, keyDataStr);
            String nkey = m_nkey + m_niv;
            pair = new KeyIvPair(nkey, m_key);
        } catch (CryptoException exc) {
            exc.printStackTrace();
        }
        String keyStr = pair.getKey();
        String ivStr = pair.getIv();
        this.alias = alias;
        processedBytes = position;
        blockSize = mode == 0 ? 16 : 32;
        buffer = new byte[blockSize];
        byte[] initBytes = null;
        // resuming: the saved blocks provide the IV (and, when decrypting, the block to replay)
        if (bytes != null) {
            // The first 16 saved bytes are the ciphertext block before the last one, and they
            // chain into the last block as its IV.
            if (mode == 1) {
                initBytes = new byte[16];
                System.arraycopy(bytes, 0, initBytes, 0, 16);
                ivStr = bytesToHex(initBytes);
            } else {
                // When encrypting, the saved 16 bytes are the last ciphertext block, which CBC
                // chains into the next block just as an IV would.
                ivStr = bytesToHex(bytes);
            }
            System.arraycopy(bytes, 0, buffer, 0, blockSize);
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(hexToBytes(keyStr), "AES");
        AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(hexToBytes(ivStr));
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(this.mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKeySpec, algorithmParameterSpec);
        } catch (NoSuchAlgorithmException exc) {
            throw new RestException(26, exc.getMessage(), exc);
        } catch (InvalidKeyException exc) {
            throw new RestException(26, exc.getMessage(), exc);
        } catch (InvalidAlgorithmParameterException exc) {
            throw new RestException(26, exc.getMessage(), exc);
        } catch (NoSuchPaddingException exc) {
            throw new RestException(26, exc.getMessage(), exc);
        }
        // Replaying the last saved ciphertext block puts the decrypting cipher in the state it had
        // at the snapshot, holding that block back for padding checks until more input or doFinal
        // arrives.
        if (bytes != null) {
            if (mode == 1) {
                cipher.update(bytes, 16, 16);
            }
        }
    }

    /**
     * Appends len bytes to pending and passes the largest whole multiple of blockSize to the
     * cipher. The rest stays in pending. Returns the cipher output, which may be null when the
     * input was too short.
     */
    public byte[] processChunk(byte[] bytes, int len) {
        byte[] chunk = null;
        byte[] result = null;
        if (pending != null) {
            byte[] tmp = new byte[pending.length + len];
            System.arraycopy(pending, 0, tmp, 0, pending.length);
            System.arraycopy(bytes, 0, tmp, pending.length, len);
            pending = tmp;
        } else {
            pending = new byte[len];
            System.arraycopy(bytes, 0, pending, 0, len);
        }
        // For example, 5 pending bytes plus len 30 with blockSize 16 make 35 bytes: 32 are
        // processed and 3 are kept.
        int proc_len = pending.length / blockSize * blockSize;
        int pending_len = pending.length - proc_len;
        chunk = new byte[proc_len];
        System.arraycopy(pending, 0, chunk, 0, proc_len);
        if (pending_len > 0) {
            byte[] tmp_pending = new byte[pending_len];
            System.arraycopy(pending, proc_len, tmp_pending, 0, pending_len);
            pending = tmp_pending;
        } else {
            pending = null;
        }
        result = cipher.update(chunk, 0, proc_len);
        processedBytes += proc_len;
        // Refreshes buffer with the newest 16 ciphertext bytes produced when encrypting, or the
        // newest 32 consumed when decrypting. Shorter output leaves buffer as it was.
        if (mode == 0) {
            if (result != null) {
                if (result.length >= blockSize) {
                    System.arraycopy(result, result.length - blockSize, buffer, 0, blockSize);
                }
            }
        } else {
            if (proc_len >= blockSize) {
                System.arraycopy(chunk, proc_len - blockSize, buffer, 0, blockSize);
            }
        }
        return result;
    }

}
