/*
 * BaseInfo message with shop and server connection details. TVConfig.setShopInfo copies its
 * shopId, shopName, type and unionid into static fields.
 */
package com.dianping.horaitv.model;

public class ShopInfo extends BaseInfo {

    public int version;
    public String serverIp;
    public String serverPort;
    public String mac;
    public String shopName;
    public String token;


    public int loginType;  //登录类型

    public boolean isDebug;  //是否是测试版本
    public String uuid;


    public String shopId;

    public int dataApi;  //排队APP数据接口版本，0为旧版
}
