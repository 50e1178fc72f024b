package app.ads4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Media sent in messages is encrypted with a key of its own (carried in the message), so the
 * server only stores opaque bytes: AES with a 128-bit key taken from the key text. Also names the
 * cache file of a media URL.
 */
public final class FileCipher {

    private FileCipher() {
    }

    private static Cipher cipher(String key, int mode) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }

    /** Wraps the stream so what is written to it is stored encrypted. */
    public static OutputStream wrapStream(String key, OutputStream output) {
        try {
            return new CipherOutputStream(output, cipher(key, Cipher.ENCRYPT_MODE));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void encryptFile(File source, File target, String key) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = wrapStream(key, new FileOutputStream(target))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static byte[] decrypt(String key, byte[] data) {
        try {
            return cipher(key, Cipher.DECRYPT_MODE).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cache file name of a URL: its MD5 in hex. */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
