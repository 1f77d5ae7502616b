package com.sankuai.meituan.tte;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The environments and data ciphers of the key agreement.
 */
public class TTE {

    public enum Env {
        PROD, TEST
    }

    public interface Cipher {
        byte[] decrypt(byte[] key, byte[] data) throws Exception;
    }

    public enum DataCipher {
        /** AES-GCM: a 12-byte nonce, then the cipher text with its 16-byte tag. */
        AES_GCM(new Cipher() {
            @Override
            public byte[] decrypt(byte[] key, byte[] data) throws Exception {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                        new GCMParameterSpec(128, data, 0, 12));
                return cipher.doFinal(data, 12, data.length - 12);
            }
        });

        private final Cipher cipher;

        DataCipher(Cipher cipher) {
            this.cipher = cipher;
        }

        public Cipher getCipher() {
            return cipher;
        }
    }
}
