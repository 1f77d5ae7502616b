package com.dianping.horaitv.model;

/**
 * Display settings of the old TVConfig: orientation 0 landscape, 1 and 2 portrait.
 */
public class Config {
    private int orientation;

    public int getOrientation() {
        return orientation;
    }
}
