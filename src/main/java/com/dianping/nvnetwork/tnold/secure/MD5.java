/*
 * Computes the MD5 digest of a string or byte array and returns it as lowercase hexadecimal text.
 * The string overload encodes with the platform default charset and hands the bytes to the byte
 * overload.
 */
package com.dianping.nvnetwork.tnold.secure;

import com.dianping.nvtunnelkit.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private static final String TAG = "MD5";

    public static String getMD5(String info) {
        if (info == null) return null;
        return getMD5(info.getBytes());
    }

    public static String getMD5(byte[] data) {
        if (data == null) return null;
        StringBuffer buffer = new StringBuffer();

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Logger.shark(e);
            // If MD5 is unavailable, the failure is logged and the caller gets null, the same
            // result as for null input.
            return null;
        }

        messageDigest.update(data);
        byte[] digest = messageDigest.digest();

        for (int i = 0; i < digest.length; i++) {

            int n = digest[i];
            if (n < 0) {
                // Maps the signed byte into 0..255, so byte -1 becomes 255 and prints as "ff"
                // rather than a negative value.
                n = 256 + n;
            }

            // Pads values below 16 to two digits, so 10 gives "0a" and a 16-byte digest always
            // gives 32 characters.
            if (n < 0x10) {
                buffer.append("0");
            }

            buffer.append(Integer.toHexString(n));
        }

        return buffer.toString();
    }
}
