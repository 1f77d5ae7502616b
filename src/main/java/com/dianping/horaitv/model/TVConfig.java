/*
 * Holds the display's configuration and stores it as Gson JSON through SpUtil, under a key per
 * connection type. Static fields hold the shop id, name, uuid and connection types. They are
 * loaded when the class initializes, changed by setShopInfo and setConnectType, and written back
 * only by saveInfo. save2File and loadFromFile must see the same connectType to use the same key.
 */
package com.dianping.horaitv.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.List;

public class TVConfig {

    /**
     * Shared parser used by loadFromFile; save2File and toString each create their own Gson.
     */
    static Gson gson = new Gson();

    Recommand recomInfo;
    Config config;
    ShopInfo shopInfo;
    public  CurrentInfo queueInfo;
    @Expose(serialize = false, deserialize = false) CurrentInfo currentInfo;
    VersionInfo versionInfo;
    int connectType;
    @Expose(serialize = false, deserialize = false)  public static String lastVoice;
    @Expose(serialize = false, deserialize = false)  public static String lastMedias;
    List<MediaInfo> mediaInfoList;
    /**
     * These initial values match the defaults passed in restoreInfo, so a field holds the same
     * value whether or not storage has a saved one.
     */
    public static String shopId = "0";
    public static String shopName = "门店名称";
    public static String uuid = "";
    public static String connectUunidType = "连接类型";
    public static String lastConnectType = "上次连接类型";
    ServerInfo serverInfo;
    public int tipFontSize = 50;
    public int tableNumFontSize = 50;



    static {
        // Java runs static initializers in source order, so this block must stay below the static
        // field declarations. Placed above them, the field initializers would run later and
        // overwrite the restored values.
        restoreInfo();
    }

    public Recommand getRecomInfo() {
        return recomInfo;
    }
    public void setRecomInfo(Recommand recomInfo) {
        this.recomInfo = recomInfo;
    }
    Tip tip;
    QRCodeConfig qrCodeConfig;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public CurrentInfo getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(CurrentInfo currentInfo) {
        this.currentInfo = currentInfo;
    }



    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int type) {
        connectType = type;
        // Only 0 maps to netty. Any other value, such as 1 or -1, records bluetooth.
        if(connectType == 0){
            lastConnectType = "netty";
        }else{
            lastConnectType = "bluetooth";
        }
    }

    public List<MediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<MediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }

    public ShopInfo getShopInfo(

    ) {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
        // A null shopInfo is stored without touching the static fields.
        if(shopInfo != null){
            TVConfig.shopId = shopInfo.shopId;
            TVConfig.shopName = shopInfo.shopName;
            TVConfig.connectUunidType = shopInfo.type;
            // uuid changes only for a non-empty unionid, so a message without one keeps the
            // previous uuid.
            if(!TextUtils.isEmpty(shopInfo.unionid)){
                TVConfig.uuid = shopInfo.unionid;
            }

        }
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public QRCodeConfig getQrCodeConfig() {
        return qrCodeConfig;
    }

    public void setQrCodeConfig(QRCodeConfig qrCodeConfig) {
        this.qrCodeConfig = qrCodeConfig;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public void save2File(Context context){
        Gson gson = new Gson();
        String json = gson.toJson(this);

        // The key is tvConfig plus the connect type, for example tvConfig1 for type 1, so each
        // connection type keeps its own saved copy.
        SpUtil.putString(context,"tvConfig"+getConnectType(),json);
    }

    public TVConfig loadFromFile(Context context){
        String jsonString = SpUtil.getString(context,"tvConfig"+getConnectType());

        // When Gson returns null, nothing is saved again and null is returned.
        TVConfig tvConfig = gson.fromJson(jsonString, TVConfig.class);
        // A loaded config that has a media list is written back at once, under the key of its own
        // deserialized connectType.
        if (tvConfig != null && tvConfig.getMediaInfoList() != null) {
            tvConfig.save2File(context);
        }
        return tvConfig;
    }

    public void clearOldFile(Context context){
        // Writes an empty string under this connect type's key instead of removing the entry.
        SpUtil.putString(context,"tvConfig"+getConnectType(),"");

    }


    /**
     * Any exception thrown while writing or logging is caught and discarded, so callers get no
     * sign of failure.
     */
    public static void saveInfo(){
        try {
            SpUtil.putString(TvApplication.instance(),"save_ShopId", TVConfig.shopId);
            SpUtil.putString(TvApplication.instance(),"save_shopName", TVConfig.shopName);
            SpUtil.putString(TvApplication.instance(),"save_uuid", TVConfig.uuid);
            SpUtil.putString(TvApplication.instance(),"save_connectUunidType", TVConfig.connectUunidType);
            SpUtil.putString(TvApplication.instance(),"save_lastConnectType", TVConfig.lastConnectType);


            Log.e("TVConfig save", "shopId="+shopId+" shopName="+shopName);
            Log.e("TVConfig save", "uuid="+uuid+" connectUunidType="+connectUunidType);

        }catch (Exception e){

        }
    }

    /**
     * Runs from the static block. Each key falls back to the same placeholder the field starts
     * with, and a failure leaves the fields as they were.
     */
    public static void restoreInfo(){
        try {
            TVConfig.shopId = SpUtil.getString(TvApplication.instance(),"save_ShopId", "0");
            TVConfig.shopName = SpUtil.getString(TvApplication.instance(),"save_shopName", "门店名称");
            TVConfig.uuid = SpUtil.getString(TvApplication.instance(),"save_uuid", "");
            TVConfig.connectUunidType = SpUtil.getString(TvApplication.instance(),"save_connectUunidType", "连接类型");
            TVConfig.lastConnectType = SpUtil.getString(TvApplication.instance(),"save_lastConnectType", "上次连接类型");

            Log.e("TVConfig", "shopId="+shopId+" shopName="+shopName);
            Log.e("TVConfig", "uuid="+uuid+" connectUunidType="+connectUunidType);
        }catch (Exception e){

        }



    }

}
