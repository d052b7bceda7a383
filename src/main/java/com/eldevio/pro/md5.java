/*
 * Hashes a string with MD5 and returns only the first four lowercase hex characters of the digest.
 */
package com.eldevio.pro;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class md5 {

    public static String encode(String plaintext) {
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        byte[] bytes = plaintext.getBytes();
        byte[] digest;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new Error("MD5 not supported.");
        }

        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < digest.length; i++) {
            // toHexString widens the signed byte to int, so 0x0a gives "a", which is padded to
            // "0a", while -1 gives "ffffffff", of which only the last two characters "ff" are
            // kept.
            String digestByteInHex = Integer.toHexString(digest[i]);

            if (digestByteInHex.length() == 1) {
                hexString.append('0');
                hexString.append(digestByteInHex.charAt(digestByteInHex.length() - 1));
            } else {
                hexString.append(digestByteInHex.substring(digestByteInHex.length() - 2));
            }
        }

        // An MD5 digest is 16 bytes, or 32 hex characters, so the four-character prefix is always
        // available.
        String md5 = hexString.toString().substring(0, 4);

        return md5;
    }
}
