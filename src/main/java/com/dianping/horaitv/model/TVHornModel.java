package com.dianping.horaitv.model;

/**
 * A remote-config rule for one TV model: videoType "1" selects the texture player, viewBg a
 * custom background colour.
 */
public class TVHornModel {
    private String model;
    private String videoType;
    private String viewBg;

    public String getModel() {
        return model;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getViewBg() {
        return viewBg;
    }
}
