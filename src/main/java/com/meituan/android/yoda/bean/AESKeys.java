package com.meituan.android.yoda.bean;

/**
 * Keys for an uploaded image: the data key (dk) that encrypts it and the same key encrypted for
 * the server (edk), as the server sends them.
 */
public class AESKeys {
    private String edk;
    private String dk;

    public String getEdk() {
        return edk;
    }

    public String getDk() {
        return dk;
    }
}
