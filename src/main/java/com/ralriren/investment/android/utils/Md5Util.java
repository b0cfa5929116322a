/*
 * Computes MD5 digests as lowercase hex: md5Hex hashes a string's UTF-8 bytes in one call, while
 * IOUtil.getMd5ByFile feeds file chunks into newDigest and renders the result with toHex.
 */
package com.ralriren.investment.android.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Util() {
    }

    /**
     * Lowercase 32-digit hex MD5 of the UTF-8 bytes; null gives the digest of "".
     */
    public static String md5Hex(String text) {
        return toHex(newDigest().digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8"))));
    }

    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops the sign bits that >> copies in for a negative byte: 0xAB is -85,
            // -85 >> 4 is -6, whose low four bits are 0xA, giving 'a'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
