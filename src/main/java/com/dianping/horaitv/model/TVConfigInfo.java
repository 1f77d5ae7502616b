/*
 * Holds the display settings for a TV screen: font sizes for tip text and table numbers, a shop
 * URL, a call voice package, a recommendation block and a screen orientation. Each value is read
 * and written through plain getters and setters, with no checks.
 */
package com.dianping.horaitv.model;

import com.dianping.horaitv.utils.callplayer.CustomVoiceInfo;

public class TVConfigInfo {



    /**
     * Both font sizes start at 50 until a setter or a deserializer replaces them. The object
     * fields start as null and orientation starts at 0.
     */
    private int tipFontSize = 50; //提示大小
    private int tableFontSize = 50; //桌号大小
    private String shopUrl;

    public int getTipFontSize() {
        return tipFontSize;
    }

    public void setTipFontSize(int tipFontSize) {
        this.tipFontSize = tipFontSize;
    }

    public int getTableFontSize() {
        return tableFontSize;
    }

    public void setTableFontSize(int tableFontSize) {
        this.tableFontSize = tableFontSize;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    /**
     * 呼叫包
     */
    private CustomVoiceInfo callPackage;

    public CustomVoiceInfo getCallPackage() {
        return callPackage;
    }

    public void setCallPackage(CustomVoiceInfo callPackage) {
        this.callPackage = callPackage;
    }

    /**
     * 推广
     */
    private RecomInfo recommend;

    public RecomInfo getRecommend() {
        return recommend;
    }

    public void setRecommend(RecomInfo recommend) {
        this.recommend = recommend;
    }

    /**
     * 是否电视呼叫
     */
    private boolean isTVCall;
    /**
     * 屏幕方向
     */
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
