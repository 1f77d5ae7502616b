/*
 * Groups three lists that configure a TV: shop ids whose flashing is turned off, general config
 * rules, and rules that turn flashing off.
 */
package com.dianping.horaitv.model;

import java.util.List;

public class TVHornConfig {
    private List<String> banFlutterShopList;  //禁止闪烁的商户id列表
    private List<TVHornModel> configRules;   //配置规则列表
    private List<TVHornBanFlutterModel> banFlutterRules;  //禁止闪烁的规则列表


    /**
     * Each getter returns the stored list itself, so a caller that changes it changes this config.
     * All three lists stay null until they are set.
     */
    public List<String> getBanFlutterShopList() {
        return banFlutterShopList;
    }

    public void setBanFlutterShopList(List<String> banFlutterShopList) {
        this.banFlutterShopList = banFlutterShopList;
    }

    public List<TVHornModel> getConfigRules() {
        return configRules;
    }

    public void setConfigRules(List<TVHornModel> configRules) {
        this.configRules = configRules;
    }

    public List<TVHornBanFlutterModel> getBanFlutterRules() {
        return banFlutterRules;
    }

    public void setBanFlutterRules(List<TVHornBanFlutterModel> banFlutterRules) {
        this.banFlutterRules = banFlutterRules;
    }
}
