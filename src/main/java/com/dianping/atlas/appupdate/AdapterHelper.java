package com.dianping.atlas.appupdate;

/**
 * Helpers the update code shares.
 */
public class AdapterHelper {

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
