/*
 * Provides elliptic-curve key agreement on secp256r1, along with SHA256withECDSA signature checks
 * and AES-GCM decryption. A factory picks one of two embedded signature public keys by
 * environment. Each Session generates a fresh key pair and exposes its encoded public key. It
 * turns the raw ECDH secret with a peer key into a 16-byte key through HKDF with HmacSha256 and a
 * fixed salt.
 */
package com.sankuai.meituan.tte;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyAgreement;

class KeyAgreementAlgECDH implements KeyAgreementAlg {
    private static final String CURVE_NAME = "secp256r1";
    private static final int KEY_LEN = 16;

    public static KeyAgreementAlgECDH getInstance(TTE.Env env) {
        byte[] signaturePublicKey;
        // Any environment other than PROD, including null, gets the second key.
        if (TTE.Env.PROD == env) {
            signaturePublicKey = Util.base64Decode("BLsK/E2JrJppyq15CPr4XYOmnZnClLWeUmpoffJFAVFJRZ3Bv5mNjejH+x4ebktFb9ojmWlX8bb44PBFaTy2pmU=");
        } else {
            signaturePublicKey = Util.base64Decode("BEs9LHk22O9/8TPTR3dgPcEqU/2J8/QO8bxl82NRSMGxxhQgnAKxzUIL6IOsdwgXTxlHNIe0ylJ/CazdXg2LG4U=");
        }
        return new KeyAgreementAlgECDH(signaturePublicKey);
    }

    private final byte[] signaturePublicKey;

    public KeyAgreementAlgECDH(byte[] signaturePublicKey) {
        this.signaturePublicKey = signaturePublicKey;
    }

    @Override
    public Session newSession() throws Exception {
        return new Session();
    }

    @Override
    public boolean verifySignature(byte[] data, byte[] signature) throws Exception {
        // The stored key bytes are decoded again on every call rather than cached.
        PublicKey publicKey = ECUtil.decodePublicKey(signaturePublicKey, CURVE_NAME);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        return verifier.verify(signature);
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return TTE.DataCipher.AES_GCM.getCipher().decrypt(key, data);
    }

    @Override
    public String name() {
        return "ECDH";
    }

    class Session implements KeyAgreementAlg.Session {
        private final KeyPair keyPair;

        public Session() throws GeneralSecurityException {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(CURVE_NAME);
            keyGen.initialize(ecGenParameterSpec);
            keyPair = keyGen.generateKeyPair();
        }

        @Override
        public byte[] getPublicKey() {
            ECPublicKey ecPublicKey = (ECPublicKey) keyPair.getPublic();
            return ECUtil.encodePublicKey(ecPublicKey);
        }

        @Override
        public byte[] generateSecret(byte[] peerPublicKey) throws IllegalStateException {
            try {
                ECKey privateKey = (ECKey) keyPair.getPrivate();
                // The peer point is decoded with this session's own curve parameters, so the peer
                // key must be on the same curve.
                PublicKey publicKey = ECUtil.decodePublicKey(peerPublicKey, privateKey.getParams());
                KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                keyAgreement.init(keyPair.getPrivate());
                keyAgreement.doPhase(publicKey, true);
                byte[] secret = keyAgreement.generateSecret();
                // Sixteen bytes fit inside one 32-byte HMAC block, so the expand loop runs once.
                return Hkdf.computeHkdf("HmacSha256", secret, "tte.tempDK".getBytes(), null, KEY_LEN);
            } catch (Throwable e) {
                throw new IllegalStateException("ecdh key agreement error", e);
            }
        }

        @Override
        public void close() throws Exception {
        }
    }
}
