/*
 * Converts between EC public keys and their uncompressed point bytes. Both directions size X and Y
 * by fieldSize, which is the curve's field size in whole bytes. Decoding checks the length and
 * prefix before building the key through KeyFactory.
 */
package com.sankuai.meituan.tte;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * EC public keys as uncompressed points: 0x04, then X and Y, each the field size long.
 */
class ECUtil {

    /**
     * Looks up the curve parameters by standard name, such as secp256r1, then decodes with them.
     */
    static PublicKey decodePublicKey(byte[] encoded, String curveName) throws GeneralSecurityException {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(curveName));
        return decodePublicKey(encoded, parameters.getParameterSpec(ECParameterSpec.class));
    }

    static PublicKey decodePublicKey(byte[] encoded, ECParameterSpec params) throws GeneralSecurityException {
        int size = fieldSize(params);
        // For a 256-bit field the size is 32, so only a 65-byte array that starts with 0x04 is
        // accepted; null input fails the same way.
        if (encoded == null || encoded.length != 1 + 2 * size || encoded[0] != 4) {
            throw new GeneralSecurityException("not an uncompressed EC point");
        }
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, 1 + size));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, 1 + size, encoded.length));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
    }

    static byte[] encodePublicKey(ECPublicKey key) {
        int size = fieldSize(key.getParams());
        byte[] out = new byte[1 + 2 * size];
        out[0] = 4;
        put(key.getW().getAffineX(), out, 1, size);
        put(key.getW().getAffineY(), out, 1 + size, size);
        return out;
    }

    private static int fieldSize(ECParameterSpec params) {
        // Rounds bits up to whole bytes: 256 bits gives 32 bytes, and 521 bits gives 66.
        return (params.getCurve().getField().getFieldSize() + 7) / 8;
    }

    private static void put(BigInteger value, byte[] out, int offset, int size) {
        byte[] raw = value.toByteArray();
        // toByteArray can add a leading zero sign byte, giving 33 bytes for a 32-byte X whose top
        // bit is set, and skip drops that byte. A shorter value is copied right-aligned, so the
        // array's zero bytes pad it on the left.
        int skip = raw.length > size ? raw.length - size : 0;
        System.arraycopy(raw, skip, out, offset + size - (raw.length - skip), raw.length - skip);
    }
}
