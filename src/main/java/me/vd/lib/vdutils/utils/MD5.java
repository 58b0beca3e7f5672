/*
 * Hashes text with MD5 and writes the 16-byte digest as a hex string.
 */
package me.vd.lib.vdutils.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
            // exactly two digits (-1 becomes ff) and the result is always 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, including the NullPointerException from a null
            // text, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
