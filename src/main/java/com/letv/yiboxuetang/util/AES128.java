/*
 * Encrypts and decrypts text with AES-CBC under a fresh random 16-character key, and that key
 * travels inside the output string. encrypt zero-pads the default-charset bytes to a block
 * multiple and uses the key as both the AES key and the IV. It Base64-encodes the ciphertext and
 * inserts the key after the first four characters. decrypt and decryptToJSON take characters 4 to
 * 19 back out as the key, strip them and reverse the steps. All three methods print any exception
 * and return null.
 */
package com.letv.yiboxuetang.util;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AES128 {

    public static String decrypt(String encrypted) {

        try {
            // The key sits at index 4 to 19 because encrypt inserted it there; replace removes
            // every occurrence of those 16 characters, not only the one at index 4.
            String str = encrypted.substring(4, 20);
            encrypted = encrypted.replace(str, "");

            byte[] raw = Base64.decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");// 关键点：这里指定了填充方式
            SecretKeySpec key = new SecretKeySpec(str.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(str.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] original = cipher.doFinal(raw);

            String originalString = new String(original);

            // NoPadding leaves in place the zero bytes that encrypt added, and trim removes them
            // along with any leading or trailing whitespace in the text itself.
            return originalString.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject decryptToJSON(String encrypted) {

        try {
            String str = encrypted.substring(4, 20);
            encrypted = encrypted.replace(str, "");

            byte[] raw = Base64.decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");// 关键点：这里指定了填充方式
            SecretKeySpec key = new SecretKeySpec(str.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(str.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] original = cipher.doFinal(raw);

            String originalString = new String(original);

            return new JSONObject(originalString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String cleartext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");// 关键点：这里指定了填充方式
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = cleartext.getBytes();

            int plaintextLength = dataBytes.length;
            // Example with AES's 16-byte block: 20 bytes round up to 32, and 32 bytes stay 32; the
            // extra bytes stay zero in the new array.
            if (plaintextLength % blockSize != 0) {
                plaintextLength += (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            String str = generateKey();

            SecretKeySpec key = new SecretKeySpec(str.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(str.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            String encString = Base64.encode(cipher.doFinal(plaintext));
            // The key goes after the first four Base64 characters, which is exactly where decrypt
            // and decryptToJSON look for it.
            encString = encString.substring(0, 4) + str + encString.substring(4);
            return encString;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Draws 16 characters from 36 lowercase letters and digits, so getBytes yields the 16 bytes
     * that a 128-bit key and the CBC IV both need.
     */
    public static String generateKey() {
        char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return output;
    }
}
