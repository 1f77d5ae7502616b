// Stand-in for the maker's cipher library (com.sankuai.ng.common.cipher): RC4 through the JDK's "ARCFOUR".
package com.sankuai.ng.common.cipher.rc4;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RC4 {

    public static byte[] encry_RC4_byte(String data, String key) {
        return rc4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    /**
     * RC4 is symmetric; the flag of the callers does not change the result here.
     */
    public static byte[] decry_RC4(byte[] data, String key, boolean flag) {
        return rc4(data, key);
    }

    private static byte[] rc4(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("RC4 failed: " + e.getMessage(), e);
        }
    }
}
