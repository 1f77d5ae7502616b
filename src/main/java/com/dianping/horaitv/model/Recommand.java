/*
 * BaseInfo message wrapping recommendation content: an on/off switch, a RecomInfo payload, a shop
 * URL and a recommand string. Its fields are package-private, so code outside the package reaches
 * them only through the accessors.
 */
package com.dianping.horaitv.model;

public class Recommand extends BaseInfo {



    boolean openDPContent;
    RecomInfo recomInfo;
    String shopUrl;
    String recommand;



    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public RecomInfo getRecomInfo() {
        return recomInfo;
    }

    public void setRecomInfo(RecomInfo recomInfo) {
        this.recomInfo = recomInfo;
    }

    public boolean isOpenDPContent() {
        return openDPContent;
    }

    public void setOpenDPContent(boolean openDPContent) {
        this.openDPContent = openDPContent;
    }

    public String getRecommand() {
        return recommand;
    }

    public void setRecommand(String recommand) {
        this.recommand = recommand;
    }
}
