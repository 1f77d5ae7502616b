/*
 * Derives key material of a requested length from input keying material with an HMAC. One MAC over
 * the input, keyed by the salt, yields a pseudorandom key. That key then drives a chain of MACs
 * whose outputs are concatenated and truncated. A second entry point concatenates two byte arrays
 * and uses the result as that input.
 */
package com.sankuai.meituan.tte;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Hkdf {
    public static byte[] computeHkdf(String macAlgorithm, byte[] ikm, byte[] salt, byte[] info, int size) throws GeneralSecurityException {
        byte[] prk;
        Mac mac = Mac.getInstance(macAlgorithm);
        // Output is capped at 255 blocks because the counter is written as a single byte; with a
        // 32-byte MAC such as HmacSHA256 the cap is 8160 bytes.
        if (size > (mac.getMacLength()) * 255) {
            throw new GeneralSecurityException("size too large");
        } else {
            // Extract step: a missing salt is replaced by a zero-filled key of MAC length
            if (salt == null || salt.length == 0) {
                mac.init(new SecretKeySpec(new byte[mac.getMacLength()], macAlgorithm));
                prk = mac.doFinal(ikm);
            } else {
                mac.init(new SecretKeySpec(salt, macAlgorithm));
                prk = mac.doFinal(ikm);
            }
            // A negative size fails here when the array is created, while a size of zero returns
            // an empty array on the first pass.
            byte[] result = new byte[size];
            int ctr = 1, pos = 0;
            // Expand step: T(n) = HMAC(prk, T(n-1) | info | n)
            mac.init(new SecretKeySpec(prk, macAlgorithm));
            byte[] digest = new byte[0];
            while (true) {
                mac.update(digest);
                mac.update(info);
                mac.update((byte) ctr);
                digest = mac.doFinal();
                // For example, with a 32-byte MAC and size 40, the first block fills bytes 0 to 31
                // and the second is cut to its first 8 bytes.
                if (digest.length + pos >= size) {
                    System.arraycopy(digest, 0, result, pos, size - pos);
                    return result;
                }
                System.arraycopy(digest, 0, result, pos, digest.length);
                pos += digest.length;
                ctr++;
            }
        }
    }

    public static byte[] computeEciesHkdfSymmetricKey(byte[] myPrivateKey, byte[] theirPublicKey, String macAlgorithm, byte[] salt, byte[] info, int size) throws GeneralSecurityException {
        byte[] input = Util.concat(myPrivateKey, theirPublicKey);
        return computeHkdf(macAlgorithm, input, salt, info, size);
    }

    private Hkdf() {
    }
}
