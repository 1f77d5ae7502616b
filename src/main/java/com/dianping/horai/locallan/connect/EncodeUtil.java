/*
 * Obscures message text by XOR-ing its bytes with a repeating key and Base64-encoding the result;
 * decode undoes the Base64 step and then the XOR. XOR-ing twice with the same key restores the
 * input, so one helper serves both directions.
 */
package com.dianping.horai.locallan.connect;

import android.util.Base64;

public class EncodeUtil {

    /**
     *  加密
     *
     * @param cleartext
     * @param keydata
     * @return
     */
    public static String encode(String cleartext, String keydata) {
        byte[] keyBytes   = keydata.getBytes();
        byte[] baseBytes  = xorByteArray(cleartext.getBytes(), keyBytes);
        return Base64.encodeToString(baseBytes, Base64.DEFAULT);
    }

    /**
     * 解密
     *
     * @param resultdata
     * @param keydata
     * @return
     * @throws Exception
     */
    public static  String decode(String resultdata, String keydata) throws Exception {
        byte[] keyBytes    = keydata.getBytes();
        byte[] baseByte    = Base64.decode(resultdata, Base64.DEFAULT);
        byte[] decodeBytes = xorByteArray(baseByte, keyBytes);
        return new String(decodeBytes, "utf-8");
    }

    private static byte[] xorByteArray(byte[] data, byte[] key) {
        int keyLen = key.length;
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key wraps around: with 5 data bytes and a 2-byte key, key indices 0,1,0,1,0 are
            // used.
            result[i] = (byte) (data[i] ^ key[i % keyLen]);
        }
        return result;
    }

}
