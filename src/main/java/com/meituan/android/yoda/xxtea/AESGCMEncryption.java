package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of data for upload. The data key (dk) is Base64; the output is the server's
 * encrypted key (edk, UTF-8) with its length in two bytes, then the 12-byte IV, then the cipher
 * text with its 16-byte tag.
 */
public class AESGCMEncryption {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public byte[] encryptAppMode(byte[] data, String edk, String dk) throws Exception {
        byte[] key = Base64.decode(dk, Base64.NO_WRAP);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] edkBytes = edk == null ? new byte[0] : edk.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[2 + edkBytes.length + IV_LENGTH + sealed.length];
        out[0] = (byte) (edkBytes.length >> 8);
        out[1] = (byte) edkBytes.length;
        System.arraycopy(edkBytes, 0, out, 2, edkBytes.length);
        System.arraycopy(iv, 0, out, 2 + edkBytes.length, IV_LENGTH);
        System.arraycopy(sealed, 0, out, 2 + edkBytes.length + IV_LENGTH, sealed.length);
        return out;
    }
}
