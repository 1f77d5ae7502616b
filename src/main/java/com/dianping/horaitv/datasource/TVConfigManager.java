/*
 * Holds the TV app's shared runtime state as a single process-wide instance: config, shop info and
 * display template, each read from and written back through SpUtil under fixed keys, plus a
 * filtered local media list and a list of media found on USB drives. Getters load from storage on
 * first use and fall back to defaults. Writers store the new value, and most of them then call
 * every listener registered by tag through onUpdateConfig, onUpdateTemplate or onUpdateMedia.
 * Template parsing and USB scanning run on an RxJava io thread, and their results are applied and
 * announced on the Android main thread.
 */
package com.dianping.horaitv.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.USBReceiver;
import com.dianping.horaitv.impl.OnConfigUpdateListener;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.model.TVConfigInfo;
import com.dianping.horaitv.model.TVTemplateInfo;
import com.dianping.horaitv.utils.FileUtils;
import com.dianping.horaitv.utils.GsonUtil;
import com.dianping.horaitv.utils.MediaScanUtil;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.networklog.Logan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TVConfigManager {

    /**
     * Returned by getShopId when no shop info is stored or its shopId is empty.
     */
    public static final String EMPTY_SHOP_ID = "0";
    private TVConfigInfo tvConfigInfo;
    private static TVConfigManager instance;
    /**
     * At most one listener per tag, and a HashMap gives no iteration order, so listeners must not
     * rely on being called in any particular order.
     */
    private Map<String,OnConfigUpdateListener> onConfigUpdateListeners = new HashMap<>();
    /**
     * Changed only in place by setMediaList and clearMediaList and never reassigned.
     */
    private volatile List<MediaInfo> mediaInfoList = new ArrayList<>();
    private ShopInfo shopInfo;
    /**
     * The same list object for the manager's lifetime, so callers holding the reference from
     * getUsbMediaList see each scan's new entries.
     */
    private List<MediaInfo> usbMediaList = new ArrayList<>();
    private volatile TVTemplateInfo tvTemplateInfo;
    /**
     * Id of the template last returned by getTvTemplateInfo, or 0 when there was none;
     * updateTvTemplateInfo compares incoming ids against this value rather than against the held
     * template's id.
     */
    private long currentTemplateId;
    private List<String> banFlutterShopList;
    private boolean isBanFlutter;

    /**
     * Loading happens at construction, so the first getInstance call reads the stored config and
     * starts a USB scan with state 0, which shows no toast.
     */
    public TVConfigManager() {
        init();
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still produce one instance.
     */
    public static TVConfigManager getInstance() {
        synchronized (TVConfigManager.class) {
            if (instance == null) {
                instance = new TVConfigManager();
            }
            return instance;
        }
    }

    public void init(){
        loadConfigFromFile();
        loadUSBMediaList(0);
    }

    /**
     * Example: with nothing stored, loadShopInfoFromFile leaves shopInfo null and the result is
     * "0"; a stored shop whose shopId is "" also gives "0".
     */
    public String getShopId(){
        if(shopInfo==null){
            loadShopInfoFromFile();
        }
        if(shopInfo!=null&&!TextUtils.isEmpty(shopInfo.shopId)){
            return shopInfo.shopId;
        }else {
            return EMPTY_SHOP_ID;
        }
    }

    public ShopInfo getShopInfo(){
        if(shopInfo==null){
            loadShopInfoFromFile();
        }
        // The placeholder built here is kept in memory only and never saved; once it is set, later
        // calls no longer try storage.
        if(shopInfo==null){
            shopInfo = new ShopInfo();
            shopInfo.shopName = "美团排队";
        }
        return shopInfo;
    }

    public void updateShopInfoMac(String uuid,String mac) {
        if(shopInfo==null){
            loadShopInfoFromFile();
        }
        // The MAC is written only when the given uuid is non-empty and equals the stored shop's
        // uuid; otherwise nothing changes and nothing is saved.
        if(TextUtils.isEmpty(uuid) || shopInfo==null || !uuid.equals(shopInfo.uuid)){
            return ;
        }else {
            shopInfo.mac = mac;
            saveShopInfo(TvApplication.instance());
        }
    }

    public void updateShopInfo(ShopInfo info){
        shopInfo = info;
        saveShopInfo(TvApplication.instance());
    }

    /**
     * A null config is ignored. Listeners are called before the save, so they read the new value
     * through getTvConfig while storage still holds the old one.
     */
    public void updateTVConfig(TVConfigInfo tvConfigInfo) {
        if (tvConfigInfo == null) {
            return;
        }
        this.tvConfigInfo = tvConfigInfo;
        notifyConfigUpdate();
        save2File(TvApplication.instance());
    }

    public TVConfigInfo getTvConfig(){
        // The empty default is cached in memory but not persisted until updateTVConfig or
        // save2File runs.
        if(tvConfigInfo == null){
            tvConfigInfo = new TVConfigInfo();
        }
        return tvConfigInfo;
    }

    /**
     * Registering under an existing tag replaces the old listener; passing null only removes it.
     */
    public void registerListener(String tag,OnConfigUpdateListener listener){
        if(onConfigUpdateListeners.containsKey(tag)){
            onConfigUpdateListeners.remove(tag);
        }
        if(listener != null){
            onConfigUpdateListeners.put(tag,listener);
        }
    }

    public void unregisterListener(String tag){
        if(onConfigUpdateListeners.size()>0){
            onConfigUpdateListeners.remove(tag);
        }
    }

    /**
     * Listeners must not register or unregister from inside onUpdateConfig, because the HashMap
     * iterator would then throw ConcurrentModificationException.
     */
    private void notifyConfigUpdate(){
        if(onConfigUpdateListeners!=null&&onConfigUpdateListeners.size()>0){
            Iterator<Map.Entry<String, OnConfigUpdateListener>> iterator = onConfigUpdateListeners.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, OnConfigUpdateListener> nextNode = iterator.next();
                OnConfigUpdateListener listener = nextNode.getValue();
                if(listener != null){
                    Logan.w("notifyConfigUpdate:"+nextNode.getKey(),2);
                    listener.onUpdateConfig();
                }
            }
        }
    }

    /**
     * Same traversal as notifyConfigUpdate; updateTvTemplateInfo calls it on the main thread after
     * storing a change.
     */
    private void notifyTemplateUpdate(){
        if(onConfigUpdateListeners!=null&&onConfigUpdateListeners.size()>0){
            Iterator<Map.Entry<String, OnConfigUpdateListener>> iterator = onConfigUpdateListeners.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, OnConfigUpdateListener> nextNode = iterator.next();
                OnConfigUpdateListener listener = nextNode.getValue();
                if(listener != null){
                    Logan.w("notifyTemplateUpdate:"+nextNode.getKey(),2);
                    listener.onUpdateTemplate();
                }
            }
        }
    }

    /**
     * loadUSBMediaList calls this on the main thread after each scan, even when the scan found
     * nothing.
     */
    private void notifyMediaUpdate(){
        if(onConfigUpdateListeners!=null&&onConfigUpdateListeners.size()>0){
            Iterator<Map.Entry<String, OnConfigUpdateListener>> iterator = onConfigUpdateListeners.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, OnConfigUpdateListener> nextNode = iterator.next();
                OnConfigUpdateListener listener = nextNode.getValue();
                if(listener != null){
                    Logan.w("notifyMediaUpdate:"+nextNode.getKey(),2);
                    listener.onUpdateMedia();
                }
            }
        }
    }


    public void clearMediaList() {
        mediaInfoList.clear();
    }


    /**
     * Keeps only entries whose path is non-empty and names an existing file. For example, paths
     * "/a.mp4" (present), "" and "/gone.mp4" (absent) leave one entry. mediaList must not be null.
     * Filtering into tempList first means the shared list is changed only by the final clear and
     * addAll.
     */
    public synchronized void setMediaList(List<MediaInfo> mediaList) {
        List<MediaInfo> tempList = new ArrayList<>();
        for (MediaInfo mediaInfo : mediaList) {
            if (TextUtils.isEmpty(mediaInfo.getPath())) {
                continue;
            }
            File file = new File(mediaInfo.getPath());
            if (file.exists()) {
                tempList.add(mediaInfo);
                continue;
            }
        }
        mediaInfoList.clear();
        mediaInfoList.addAll(tempList);
    }

    /**
     * Stores tvConfigInfo as it stands, which may be null if nothing was loaded or set.
     */
    public void save2File(Context context){
        SpUtil.putObject(context,"tvConfig",tvConfigInfo);
    }

    /**
     * Replaces the in-memory config with the stored one, or with null when nothing is stored.
     */
    public TVConfigInfo loadConfigFromFile(){
        tvConfigInfo = (TVConfigInfo) SpUtil.getObject(TvApplication.instance(),"tvConfig",TVConfigInfo.class);
        return tvConfigInfo;
    }

    public void saveShopInfo(Context context){
        SpUtil.putObject(context,"tvShopInfo",shopInfo);
    }

    public ShopInfo loadShopInfoFromFile(){
        shopInfo = (ShopInfo) SpUtil.getObject(TvApplication.instance(),"tvShopInfo",ShopInfo.class);
        return shopInfo;
    }

    /**
     * Empties only the filtered media list; config, shop, template and USB list stay as they are.
     */
    public void clear(){
        clearMediaList();
    }


    /**
     * Shares its lock with the write block in updateTvTemplateInfo. Each call also refreshes
     * currentTemplateId: a loaded template with id 12 sets it to 12, and no template sets it to 0.
     */
    public synchronized TVTemplateInfo getTvTemplateInfo() {
        if(tvTemplateInfo == null){
            loadTemplateFromFile();
        }
        if(tvTemplateInfo != null){
            currentTemplateId = tvTemplateInfo.getId();
        }else {
            currentTemplateId = 0;
        }
        return tvTemplateInfo;
    }

    public void updateTvTemplateInfo(String templateInfoJson) {
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            subscriber.onStart();
            TVTemplateInfo newTemplateInfo = GsonUtil.GsonToBean(templateInfoJson,TVTemplateInfo.class);
            // A null parse with no current template ends without emitting, so no listener is
            // called. A null parse while a template is held falls through, clearing the template
            // and saving null.
            if(newTemplateInfo == null){
                if(tvTemplateInfo == null){
                    return;
                }
            }else {
                // The update is skipped as unchanged only when the id equals currentTemplateId and
                // both the data text and the update time match the held template.
                if(tvTemplateInfo != null
                        && newTemplateInfo.getId() == currentTemplateId
                        && TextUtils.equals(newTemplateInfo.getData(),tvTemplateInfo.getData())
                        && newTemplateInfo.getUpdateTime() == tvTemplateInfo.getUpdateTime()){
                    return ;
                }
            }
            // Same lock as getTvTemplateInfo, so a reader waits until the new template is both
            // assigned and saved.
            synchronized (TVConfigManager.this) {
                tvTemplateInfo = newTemplateInfo;
                saveTemplate2File();
            }
            // With a template present, TVConfig reloads from storage and clears old files before
            // listeners are called.
            if(tvTemplateInfo != null){
                TVConfig config = new TVConfig();
                config.loadFromFile(TvApplication.instance());
                config.clearOldFile(TvApplication.instance());
            }
            subscriber.onNext(true);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // Runs on the main thread. A parse or storage error goes to the error handler
                    // instead, which only logs the message and calls no listener.
                    notifyTemplateUpdate();
                }, throwable -> {
                    TVNovaLogUtil.e(TVConfigManager.class,"updateTvTemplateInfo error",throwable.getMessage());
                });

    }

    public void saveTemplate2File(){
        SpUtil.putObject(TvApplication.instance(),"tvTemplateInfo",tvTemplateInfo);
    }

    public TVTemplateInfo loadTemplateFromFile(){
        tvTemplateInfo = (TVTemplateInfo) SpUtil.getObject(TvApplication.instance(),"tvTemplateInfo",TVTemplateInfo.class);
        return tvTemplateInfo;
    }

    public long getCurrentTemplateId() {
        return currentTemplateId;
    }

    public void setBanFlutterShopList(List<String> banFlutterShopList) {
        this.banFlutterShopList = banFlutterShopList;
    }

    public void setBanFlutter(boolean isSet){
        isBanFlutter = isSet;
        SpUtil.putBoolean(TvApplication.instance(),"banFlutter",isBanFlutter);
    }


    /**
     * Reads the stored flag on each call and checks the shop list only when that flag is false.
     * Example: stored false, list ["123"] and shop id "123" gives true. The result overwrites the
     * isBanFlutter field but is not saved.
     */
    public boolean isBanFlutter() {
        isBanFlutter = SpUtil.getBoolean(TvApplication.instance(),"banFlutter",false);
        if(!isBanFlutter){
            if(banFlutterShopList!=null&&banFlutterShopList.size()>0){
                isBanFlutter = banFlutterShopList.contains(getShopInfo().shopId);
            }
        }
        Logan.w("TVConfigManager isBanFlutter:"+isBanFlutter,2);
        return isBanFlutter;
    }

    // usbState: 0 = initial scan, 1 = USB drive inserted, 2 = USB drive removed
    public void loadUSBMediaList(final int usbState) {
        Logan.w("start loadUSBMediaList type:"+usbState,2);
        String msg = "";
        // Only states 1 and 2 show a toast; 0 or any other value scans silently.
        if(usbState == 1){
            msg = "检测到设备已插入U盘，正在扫描可播放资源";
        }else if(usbState == 2){
            msg = "检测到设备已拔出U盘，正在扫描可播放资源";
        }
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(TvApplication.instance(),msg, Toast.LENGTH_LONG).show();
        }
        Observable.create((Observable.OnSubscribe<List<MediaInfo>>) subscriber -> {
            subscriber.onStart();
            List<MediaInfo> list = new ArrayList<>();
            // Every existing USB directory is scanned on the io thread into a fresh list, so
            // usbMediaList is untouched until the main-thread step.
            Vector<String> allUsb = USBReceiver.getAllUsb();
            FileUtils.saveLog(GsonUtil.GsonString(allUsb));
            for (String usbPath :
                    allUsb) {
                File usbFile = new File(usbPath);
                if (usbFile.exists() && usbFile.isDirectory()) {
                    MediaScanUtil.getMediaFilesFromDir(list,usbFile);
                }
            }
            Logan.w("loadUSBMediaList size" + list.size(), 2);
            subscriber.onNext(list);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaInfoList->{
                    // The lambda parameter here is the scan result, not the mediaInfoList field.
                    // The USB list's contents are replaced in place rather than reassigning the
                    // field.
                    if(mediaInfoList != null){
                        usbMediaList.clear();
                        usbMediaList.addAll(mediaInfoList);
                    }
                    FileUtils.saveLog(GsonUtil.GsonString(usbMediaList));
                    notifyMediaUpdate();
                },throwable -> {
                    TVNovaLogUtil.e(TVConfigManager.class,"usbMediaInfo",throwable.getMessage());
                });
    }

    public List<MediaInfo> getUsbMediaList() {
        return usbMediaList;
    }


}
