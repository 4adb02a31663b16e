/*
 * Derives a 128-bit AES key from a passphrase and encrypts or decrypts strings, passing ciphertext
 * around as uppercase hex. The string-key encrypt and decrypt use the passphrase bytes as the seed
 * for getRawKey. getRawKey feeds that seed to a SHA1PRNG from the "Crypto" provider, so decrypt
 * can rebuild the key encrypt used only while that provider gives the same key for the same seed.
 * The byte-array overloads use the "AES" transformation with the provider's default mode and
 * padding. decryptWithRawKey skips key derivation and uses the passphrase bytes as the key
 * directly, so their length must be a valid AES key size.
 */
package com.letv.yiboxuetang.util;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encrypt(String key, String cleartext) throws Exception {
        byte[] result = encrypt(getRawKey(key.getBytes()), cleartext.getBytes());
        return toHex(result);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(getRawKey(key.getBytes()), enc);
        return new String(result);
    }

    public static String decryptWithRawKey(String key, byte[] encrypted) throws Exception {
        byte[] result = decrypt(key.getBytes(), encrypted);
        return new String(result);
    }

    /**
     * Seeding before the generator's first use makes the key depend on the seed alone, which is
     * what lets decrypt rebuild the same 16-byte key from the same passphrase.
     */
    @SuppressLint("TrulyRandom")
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] toByte(String hexString) {
        // Each pair of characters becomes one byte, and an odd trailing character is dropped:
        // "0A1" gives the single byte 0x0A. Integer.valueOf accepts values up to 255 and byteValue
        // wraps them, so "FF" becomes -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++)
            appendHex(result, buf[i]);

        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift and the masks split the signed byte into its high and low nibble, so -1 (0xFF)
        // gives "FF" rather than a negative index.
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
    }

    private final static String HEX = "0123456789ABCDEF";
}
