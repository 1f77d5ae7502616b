package com.dianping.horaitv.model;

/**
 * A remote-config rule: the TV model on which the Flutter board is not used.
 */
public class TVHornBanFlutterModel {
    private String model;

    public String getModel() {
        return model;
    }
}
