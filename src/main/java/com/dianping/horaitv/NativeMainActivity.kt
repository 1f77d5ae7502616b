/*
 * Drives a TV queue-display screen that shows either a queue list or a no-connection view inside
 * one frame, next to a looping media player and a bottom tip bar. The init block subscribes the
 * activity to queue data, connection actions and config/template updates from singletons, and each
 * event is routed into a refresh method. Template JSON is parsed into bottomTip, mediaInfoList and
 * showLocalMedia. updateMediaList then merges those items with USB media, picks the queue theme,
 * drops the current queue view and calls refreshQueueView, which rebuilds the frame's child on the
 * UI thread.
 */
package com.dianping.horaitv

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.TextView

import com.dianping.horai.locallan.connect.LocalConnectManager
import com.dianping.horai.locallan.connect.TVNovaLogUtil
import com.dianping.horaitv.datasource.OnQueueDataListener
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils
import com.dianping.horaitv.impl.IQueueActionReceiver
import com.dianping.horaitv.impl.OnConfigUpdateListener
import com.dianping.horaitv.model.MediaInfo
import com.dianping.horaitv.model.QueueTheme
import com.dianping.horaitv.model.ShopInfo
import com.dianping.horaitv.utils.Environment
import com.dianping.horaitv.utils.FocusabeUtil
import com.dianping.horaitv.utils.TextSizeUtil
import com.dianping.horaitv.view.BottomFlowView
import com.dianping.horaitv.view.MediaPlayLoopView
import com.dianping.horaitv.view.NoConnectionView
import com.dianping.horaitv.view.OpenBTDialog
import com.dianping.horaitv.view.QueueListView
import com.dianping.horaitv.view.updater.EvaAppUpdater
import com.dianping.horaitv.view.updater.UpdateCallBack
import com.dianping.networklog.Logan

import org.json.JSONArray
import org.json.JSONObject

class NativeMainActivity : BaseActivity(), OnConfigUpdateListener, IQueueActionReceiver {

    /**
     * Key passed to every registerListener/registerActionReceiver call in the init block.
     */
    private val name = "NativeMainActivity";
    private var queueViewLayout: FrameLayout? = null;
    private var queueView: QueueListView? = null;
    private var mediaPlayLoopView: MediaPlayLoopView? = null;
    private var noConnectionView: NoConnectionView? = null;

    /**
     * -1 before any queue refresh, 1 once valid data has been shown, 0 while the no-connection
     * view is shown; only refreshQueueView reads it.
     */
    private var showState: Int = -1;
    /**
     * Template media items; cleared and refilled only when the template JSON has a contentList,
     * otherwise the previous items are kept.
     */
    private val mediaInfoList = arrayListOf<MediaInfo>();
    /**
     * Whether USB media are put at the front of the play list; starts true and is overwritten by
     * each decoded contentList item.
     */
    private var showLocalMedia: Boolean = true;

    /**
     * Shared instance handed to QueueListView at construction; updateMediaList changes its
     * queueType and then discards queueView so the next view is built with the new type.
     */
    private var queueTheme: QueueTheme = QueueTheme(QueueTheme.TYPE_PORTRAIT_1);

    private var bottomTip = ""

    /**
     * Created on the first version check in this activity and reused by the upgrade button's click
     * handler.
     */
    var updateCallBack: UpdateCallBack? = null

    /**
     * Registration runs at construction, before onCreateView has found any views, so callbacks may
     * arrive while the layout fields are still null; the queue path reaches them only through safe
     * calls.
     */
    init {
        // 注册消息通道
        QueueDataReceiver.getInstance().registerActionReceiver(name, this);
        // 注册队列数据源
        QueueDataSource.getInstance().registerListener(name, object : OnQueueDataListener{
            override fun onUpdate() {
                refreshQueueView();
            }
        })
        TVConfigManager.getInstance().registerListener(name, this);
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_native_main_layout;
    }

    /**
     * The no-connection view is added first as a placeholder; updateMediaView then ends in
     * updateMediaList, which clears the frame and lets refreshQueueView choose the real child,
     * before refreshView sets title and orientation.
     */
    override fun onCreateView() {

        queueViewLayout = findViewById(R.id.queueView);

        noConnectionView = NoConnectionView(this);
        queueViewLayout?.addView(noConnectionView);

        mediaPlayLoopView = findViewById(R.id.mediaView);

        updateMediaView();
        updateTips()
        refreshView();

        setRightTv(Environment.versionName())
        // After 6000 ms, a dialog offers to open BLE discoverability if it is not open yet; its
        // second callback starts the version check, so from here the check only runs when the
        // dialog is shown. Exceptions are caught and logged.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                if (!LocalConnectManager.getInstance().hasOpenBleBeDisCover){
                    OpenBTDialog(activity, {
                        LocalConnectManager.getInstance().openBleBeDisCover(this)
                    },{
                        checkAppVersionInfo()
                    }).show()
                }
            }catch (e:Exception){
                TVNovaLogUtil.e(FlutterMainActivity::class.java, "openBleBeDisCover error", e)
            }
        }, 6000)

        Logan.w("NativeMainActivity onCreateView", 2)
    }

    private fun updateMediaView(){
        // Both decoders parse the same JSON string and run only for non-empty template data;
        // updateMediaList runs either way, so USB media changes still rebuild the play list.
        if (TVConfigManager.getInstance().tvTemplateInfo != null && !TextUtils.isEmpty(TVConfigManager.getInstance().tvTemplateInfo.data)){
            decodeTipInfo(TVConfigManager.getInstance().tvTemplateInfo.data);
            decodeMediaInfo(TVConfigManager.getInstance().tvTemplateInfo.data);
        }
        updateMediaList()
    }

    private fun refreshQueueView(){
        // runOnUiThread runs the block at once when already on the UI thread, otherwise posts it,
        // because the block changes views.
        runOnUiThread {
            if (QueueDataReceiver.getInstance().isValData){
                showState = 1;
                updateQueueInfo()
            }else{
                // Returns without touching the layout when the no-connection state is already
                // recorded and its view is still shown, so repeated disconnect events do not
                // rebuild the view.
                if (showState == 0 && queueViewLayout?.getChildAt(0) is NoConnectionView) {
                    return@runOnUiThread
                }
                showState = 0;
                queueViewLayout?.removeAllViews()
                // The view is detached from any earlier parent first, because ViewGroup.addView
                // throws IllegalStateException for a view that already has a parent.
                if (queueViewLayout?.getChildAt(0) == null) {
                    (noConnectionView?.parent as ViewGroup?)?.removeAllViews()
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    )
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.setMargins(20, 0, 20, 0)
                    queueViewLayout?.addView(noConnectionView, layoutParams)
                }
            }
        }
    }

    /**
     * Returns early when the queue list is empty, leaving the frame as it is, which can be empty
     * right after updateMediaList cleared it.
     */
    private fun updateQueueInfo(){
        val tvConfig = TVConfigManager.getInstance().tvConfig;
        TextSizeUtil.setTextSize(tvConfig.tableFontSize - 50)

        val currentNumberList = QueueDataSource.getInstance().queueItemList;
        val callingInfo = QueueDataSource.getInstance().callingInfo

        if(currentNumberList.size == 0 ){
            return;
        }

        try {
            // Swaps out the no-connection view so the queue list can take the single child slot.
            if (queueViewLayout?.getChildAt(0) is NoConnectionView) {
                queueViewLayout?.removeAllViews()
            }
            // updateMediaList sets queueView to null, so a theme change yields a fresh view here
            // while ordinary data updates reuse the existing one.
            if (queueView == null) {
                queueView = QueueListView(queueViewLayout?.context, queueTheme)
            }
            // The queue view is added only into an empty frame; when it is already present, later
            // calls just push new data into it.
            if (queueViewLayout?.getChildAt(0) == null) {
                (queueView?.parent as ViewGroup?)?.removeAllViews()
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                layoutParams.gravity = Gravity.CENTER;
                queueViewLayout?.addView(queueView, layoutParams)
            }

            queueView?.updateCurrentNumberList(currentNumberList)
            queueView?.updateCurrentCallNumberList(callingInfo)


        }catch (e: java.lang.Exception){
            TVNovaLogUtil.e(NativeMainActivity::class.java, "updateQueueInfo error", e)
        }
    }

    override fun onConnect(shopInfo: ShopInfo?) {
        refreshQueueView()
    }

    override fun onDisConnect() {
        refreshQueueView()
    }

    /**
     * Type 1 shows the network tip view; any other value hides it.
     */
    override fun onChangeConnect(type: Int) {
        if (type == 1){
            findViewById<TextView>(R.id.netTipView)!!.visibility = View.VISIBLE;
        }else{
            findViewById<TextView>(R.id.netTipView)!!.visibility = View.GONE;
        }
    }

    /**
     * Reapplies title, orientation and text size; the existing queue view is not rebuilt, only
     * asked to update its font size.
     */
    override fun onUpdateConfig() {
        refreshView()
        val tvConfig = TVConfigManager.getInstance().tvConfig;
        TextSizeUtil.setTextSize(tvConfig.tableFontSize - 50)
        queueView?.updateFontSize()
    }

    /**
     * A new template re-decodes tip and media, rebuilds the play list and queue area, then redraws
     * the tip bar.
     */
    override fun onUpdateTemplate() {
        updateMediaView()
        updateTips()
    }

    override fun onUpdateMedia() {
        updateMediaList()
    }

    /**
     * bottomTip is only replaced when a template has a "tip" key, so a template without one keeps
     * showing the previous tip.
     */
    private fun updateTips(){
        if (!TextUtils.isEmpty(bottomTip)){
            val tipFontSize = TVConfigManager.getInstance().tvConfig.tipFontSize
            findViewById<BottomFlowView>(R.id.bottomView)!!.setFontSize(tipFontSize);
            findViewById<BottomFlowView>(R.id.bottomView)!!.show(bottomTip);
        }else{
            findViewById<BottomFlowView>(R.id.bottomView)!!.hide();
        }
    }

    private fun refreshView(){
        val shopName =  TVConfigManager.getInstance().shopInfo.shopName;
        // Falls back to a fixed title when the shop name is empty.
        titleTv.text = if (TextUtils.isEmpty(shopName)) "美团排队" else shopName;

        val orientation = TVConfigManager.getInstance().tvConfig.orientation;
        BaseCommonUtils.trySetScreenOrientation(this, orientation)
    }

    private fun decodeTipInfo(content:String){
        val jsonObject = JSONObject(content)
        if (jsonObject.has("tip")){
            bottomTip = jsonObject.getString("tip");
        }
    }

    /**
     * Each contentList item adds, in order, a type 4 entry if recommend is true, a type 3 entry
     * carrying the shop URL if takeQrcode is true, then its mediaList entries with a non-empty url
     * (type defaults to 0). Example: {recommend:true, mediaList:[{url:"a",type:1},{url:""}]}
     * yields [type 4, type 1 "a"]. showLocalMedia takes the last item's value, and a missing key
     * resets it to true.
     */
    private fun decodeMediaInfo(content: String){
        val jsonObject = JSONObject(content)
        if (jsonObject.has("contentList")){
            val contentList = jsonObject.getJSONArray("contentList");
            mediaInfoList.clear();
            for (i in 0 until contentList.length()) {
                val jsonItem = contentList.get(i) as JSONObject;
                val jsonContent = if (jsonItem.has("content")) jsonItem.getJSONObject("content") else JSONObject();
                val recommend  = if (jsonContent.has("recommend")) jsonContent.getBoolean("recommend") else false;
                if (recommend){
                    val recommendInfo = MediaInfo();
                    recommendInfo.type = 4;
                    mediaInfoList.add(recommendInfo);
                }

                val takeQrcode = if (jsonContent.has("takeQrcode")) jsonContent.getBoolean("takeQrcode") else false;
                if (takeQrcode){
                    val takeQrcodeInfo = MediaInfo();
                    takeQrcodeInfo.type = 3;
                    takeQrcodeInfo.url = TVConfigManager.getInstance().tvConfig.shopUrl;
                    mediaInfoList.add(takeQrcodeInfo);
                }

                val mediaList = if (jsonContent.has("mediaList")) jsonContent.getJSONArray("mediaList") else JSONArray();
                for (j in 0 until mediaList.length()) {
                    val jsonMedia = mediaList.get(j) as JSONObject;
                    val url = if (jsonMedia.has("url")) jsonMedia.getString("url") else "";
                    if (!TextUtils.isEmpty(url)){
                        val type = if (jsonMedia.has("type")) jsonMedia.getInt("type") else 0;
                        val mediaInfo = MediaInfo();
                        mediaInfo.type = type;
                        mediaInfo.path = url;
                        mediaInfo.url = url;
                        mediaInfoList.add(mediaInfo);
                    }
                }
                showLocalMedia = if (jsonContent.has("showLocalMedia")) jsonContent.getBoolean("showLocalMedia") else true;
            }
        }
    }

    /**
     * USB media come first, and only when showLocalMedia is true, followed by template media.
     * Example: 2 USB files with showLocalMedia false and no template items give an empty list, so
     * the portrait theme is used and the player is hidden.
     */
    private fun updateMediaList(){
        val playList = arrayListOf<MediaInfo>();
        if (showLocalMedia && TVConfigManager.getInstance().usbMediaList.size > 0){
            playList.addAll(TVConfigManager.getInstance().usbMediaList)
        }

        playList.addAll(mediaInfoList);

        if (playList.size > 0){
            queueTheme.queueType = QueueTheme.TYPE_LEFT_0;
            queueViewLayout?.setBackgroundResource(R.drawable.bg_new_content);
            mediaPlayLoopView?.update(playList);
            mediaPlayLoopView?.visibility = View.VISIBLE;
        }else{
            queueTheme.queueType = QueueTheme.TYPE_PORTRAIT_1;
            queueViewLayout?.setBackgroundColor(Color.TRANSPARENT);
            mediaPlayLoopView?.visibility = View.GONE;
        }
        // Clearing the frame and nulling queueView makes refreshQueueView build a new
        // QueueListView with the updated queueTheme.
        queueViewLayout?.removeAllViews();
        queueView = null;
        refreshQueueView()
    }

    /**
     * When a check already ran, its stored result is reused: hasNew turns rightTv into an upgrade
     * button, and no update leaves rightTv as setRightTv left it. Otherwise a callback is created
     * and the check is started.
     */
    fun checkAppVersionInfo(){
        if (EvaAppUpdater.hasCheck){
            // 已经校验过,则需要根据之前的判断结果，来选择显示
            if (EvaAppUpdater.hasNew){//有更新
                // Turns the version label into a focusable upgrade button whose click starts the
                // update with updateCallBack.
                rightTv.text = "升级";
                rightTv.visibility = View.VISIBLE;
                FocusabeUtil.setBtnFocusedBg(rightTv);
                rightTv.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        try {
                            EvaAppUpdater.update(activity, updateCallBack)
                        }catch (e:Exception){
                            TVNovaLogUtil.e(FlutterMainActivity::class.java, "EvaAppUpdater error", e)
                        }
                    }
                });
            }
        }else{
            // 尚未校验过，则需要主动触发更新检测
            updateCallBack = UpdateCallBack(activity, object : ValueCallback<Boolean>{
                override fun onReceiveValue(value: Boolean?) {
                    if (value!!){//有更新
                        // Records the result so later calls in the hasCheck branch can show the
                        // button without checking again.
                        EvaAppUpdater.hasNew = true
                        rightTv.text = "升级";
                        rightTv.visibility = View.VISIBLE;
                        FocusabeUtil.setBtnFocusedBg(rightTv);
                        rightTv.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                try {
                                    EvaAppUpdater.update(activity, updateCallBack)
                                }catch (e:Exception){
                                    TVNovaLogUtil.e(FlutterMainActivity::class.java, "EvaAppUpdater error", e)
                                }
                            }
                        });
                    }else{ // 无更新
                        // With no update, the right label is hidden entirely, including the
                        // version text.
                        rightTv.visibility = View.GONE;
                    }
                }
            })
            EvaAppUpdater.update(activity, updateCallBack)
        }
    }

}
