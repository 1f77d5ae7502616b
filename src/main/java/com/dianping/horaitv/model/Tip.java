package com.dianping.horaitv.model;

/**
 * The bottom tip text of the old TVConfig.
 */
public class Tip {
    private String tips;

    public String getTips() {
        return tips;
    }
}
