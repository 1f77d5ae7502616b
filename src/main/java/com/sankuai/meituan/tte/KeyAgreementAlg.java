package com.sankuai.meituan.tte;

/**
 * A key agreement: each session publishes a public key and derives a shared key from the peer's.
 */
interface KeyAgreementAlg {
    Session newSession() throws Exception;

    boolean verifySignature(byte[] data, byte[] signature) throws Exception;

    byte[] decrypt(byte[] key, byte[] data) throws Exception;

    String name();

    interface Session extends AutoCloseable {
        byte[] getPublicKey();

        byte[] generateSecret(byte[] peerPublicKey) throws IllegalStateException;
    }
}
