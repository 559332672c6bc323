/*
 * Encrypts text to hex and back with one fixed built-in key. encode and decode are inverses, so
 * decode(encode(s)) returns s. Both methods swallow every exception and return null instead.
 */
package com.xy.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend protocol's encoding: AES/ECB/PKCS5Padding, as upper-case hex.
 */
public class AES {
    /**
     * Cipher.init accepts only 16, 24 or 32 key bytes for AES. Any other length would make both
     * methods return null.
     */
    private static final byte[] KEY = "gameshell2026key".getBytes(StandardCharsets.UTF_8);

    /**
     * null when it fails.
     */
    public static String encode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // PKCS5 padding rounds up to the next 16-byte block. A 5-byte text becomes 16 bytes
            // (32 hex characters), and a 16-byte text gains a whole block and becomes 32 bytes.
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two upper-case digits with a leading zero: 0x0A gives 0A, and
                // -1 gives FF.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null when the text was not encoded with this key.
     */
    public static String decode(String hex) {
        try {
            // Each pair of characters becomes one byte, and lower-case digits are accepted too. A
            // trailing odd character is ignored, and a non-hex pair throws, which ends as null.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Input whose byte length is not a multiple of 16, or whose padding does not check
            // out, throws here and ends as null.
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
