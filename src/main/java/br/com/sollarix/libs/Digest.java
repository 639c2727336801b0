/*
 * Static helpers that turn a digest or a random UUID into 32 lowercase hex characters, with no
 * state and no instances.
 */
package br.com.sollarix.libs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Hashes and identifiers as lowercase hexadecimal text.
 */
public class Digest {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters (the server stores passwords this way).
     */
    public static String getMD5(String text) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes gives the same result on any device's default charset. A
            // null text throws NullPointerException.
            return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java/Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A random UUID without dashes: 32 lowercase hex characters, safe in file names and tokens.
     */
    public static String getUniqueId() {

        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A 128-bit hash of the text as 32 lowercase hex characters (fits the VARCHAR(32) token column).
     */
    public static String getHash128(String text) {

        // Returns exactly the getMD5 value, so both give the same string for the same text.
        return getMD5(text);
    }

    private static String toHex(byte[] bytes) {

        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a signed byte into 0–255, so -1 becomes "ff" and not a sign-extended
            // value. %02x pads, so 10 becomes "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
