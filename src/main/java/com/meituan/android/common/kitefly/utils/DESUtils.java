/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Each public method builds a key from the bytes of the key string, then passes
 * the key and its spec to a private helper that runs the Cipher. The same 8 key bytes also serve
 * as the IV, so encrypt and decrypt must get the same key string to round-trip. Failures are
 * printed and returned as an empty string or null rather than thrown.
 */
package com.meituan.android.common.kitefly.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {
    /**
     * 算法/模式/补码方式
     */
    private static final String ALGORITHM = "DES/CBC/PKCS5Padding";

    public static String encrypt(String strMing, String strKey) {
        byte[] byteMi = null;

        byte[] byteMing = null;
        String strMi = "";
        Key mKey = null;
        DESKeySpec mKeySpec = null;
        try {
            // DESKeySpec takes the first 8 bytes of the key string in the default charset and
            // throws if there are fewer. In that case mKey and mKeySpec stay null, the next block
            // fails as well, and the method returns the empty string.
            mKeySpec = new DESKeySpec(strKey.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mKey = keyFactory.generateSecret(mKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byteMing = strMing.getBytes("UTF8");
            // 加密
            byteMi = encryptByte(byteMing, mKey, mKeySpec);
            // Base64.DEFAULT breaks the output into lines and ends it with a newline. If
            // encryptByte returned null, this call fails inside the catch and strMi stays empty.
            strMi = Base64.encodeToString(byteMi, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMi;
    }

    private static byte[] encryptByte(byte[] byteS, Key mKey, DESKeySpec mKeySpec) {
        byte[] byteFina = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(ALGORITHM);
            // The IV is the key bytes from the spec, so a given plaintext and key always give the
            // same ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(mKeySpec.getKey()));
            byteFina = cipher.doFinal(byteS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteFina;
    }

    public static String decrypt(String strMi, String strKey) {
        byte[] byteMing = decryptS2B(strMi, strKey);
        // new String decodes with the platform default charset, while encrypt encodes with UTF-8.
        // The two agree on Android, where the default is UTF-8.
        return byteMing == null ? null : new String(byteMing);
    }

    public static byte[] decryptS2B(String strMi, String strKey) {
        byte[] byteMi = null;
        byte[] byteMing = null;
        Key mKey = null;
        DESKeySpec mKeySpec = null;
        try {
            mKeySpec = new DESKeySpec(strKey.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mKey = keyFactory.generateSecret(mKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // DEFAULT decoding accepts the line breaks that encrypt inserts. Malformed Base64
            // throws IllegalArgumentException, which is caught here, so the method returns null.
            byteMi = Base64.decode(strMi.getBytes("UTF-8"), Base64.DEFAULT);
            byteMing = decryptByte(byteMi, mKey, mKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteMing;
    }

    private static byte[] decryptByte(byte[] byteD, Key mKey,
                                      DESKeySpec mKeySpec) {
        Cipher cipher = null;
        byte[] byteFina = null;
        try {
            cipher = Cipher.getInstance(ALGORITHM);
            // Decryption has to use the same IV as encryption, which is again the key bytes.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(mKeySpec.getKey()));
            byteFina = cipher.doFinal(byteD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteFina;
    }
}
