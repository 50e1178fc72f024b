package app.ads4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Media encryption with a message's media key, and the names media files are cached under. The
 * key string is hashed (SHA-256): the first half is the AES key, the second half the IV.
 */
public final class FileCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private FileCipher() {
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }

    public static byte[] decrypt(String key, byte[] bytes) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes);
    }

    /** Writes through the cipher to output; closing the stream writes the last block. */
    public static OutputStream wrapStream(String key, OutputStream output) throws GeneralSecurityException {
        return new CipherOutputStream(output, cipher(Cipher.ENCRYPT_MODE, key));
    }

    /** Writes the encrypted content of input to output; an empty key copies it as it is. */
    public static void encryptFile(File input, File output, String key) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(input);
             OutputStream out = key == null || key.isEmpty() ? new FileOutputStream(output) : wrapStream(key, new FileOutputStream(output))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The cache name of a URL: the hex MD5 of it. */
    public static String encode(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file name of a media URL: its cache name with the extension of its last segment. */
    public static String toFileName(String url) {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int query = last.indexOf('?');
        if (query >= 0) {
            last = last.substring(0, query);
        }
        int dot = last.lastIndexOf('.');
        return dot > 0 ? encode(url) + last.substring(dot) : encode(url);
    }
}
