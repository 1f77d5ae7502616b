/*
 * Supplies a Flutter platform view that loops through media gathered from USB media held by
 * TVConfigManager, files scanned from the workspace media directory, and entries decoded from the
 * creation arguments. create builds a MediaPlayLoopView, decodes the arguments into mediaInfoList
 * and showLocalMedia, then calls updateMediaList, which joins the sources in a fixed order and
 * pushes them to the view. The listener registered in the constructor calls updateMediaList again
 * on media updates, reusing the last decoded entries. The mediaLoopView field holds only the most
 * recently created view, so later updates reach just that one.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import com.dianping.horai.locallan.connect.TVNovaLogUtil
import com.dianping.horaitv.R
import com.dianping.horaitv.TvApplication
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.impl.OnConfigUpdateListener
import com.dianping.horaitv.model.MediaInfo
import com.dianping.horaitv.utils.CommonUtils
import com.dianping.horaitv.utils.MediaScanUtil
import com.dianping.horaitv.utils.SpUtil
import com.dianping.horaitv.utils.WorkSpaceScanUtil
import com.dianping.horaitv.view.MediaPlayLoopView
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class MediaLoopViewFactory : PlatformViewFactory {

    var mediaLoopView : MediaPlayLoopView? = null
    val context: Context
    /**
     * Registers under the key "MediaLoopView"; only onUpdateMedia reacts. If it fires before
     * create, the list is still built but the safe call on mediaLoopView drops it.
     */
    constructor(createArgsCodec: MessageCodec<Any>, context: Context,actionReceiveKey:String) : super(createArgsCodec) {
        this.context = context
        TVConfigManager.getInstance().registerListener("MediaLoopView", object : OnConfigUpdateListener {
            override fun onUpdateMedia() {
                updateMediaList()
            }

            override fun onUpdateConfig() {
            }

            override fun onUpdateTemplate() {
            }

        })
    }

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Throws if Flutter passes a null context.
        mediaLoopView = MediaPlayLoopView(context!!)
        if(args != null){
            // The arguments are parsed as a JSON object, so malformed text throws out of create;
            // with null arguments the entries and flag decoded by an earlier create stay in
            // effect.
            decodeMediaInfo(args.toString())
        }
        updateMediaList()
        mediaLoopView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A saved "customViewBg" hex string sets the background, otherwise the transparent color
        // resource is used.
        context.resources?.let {
            val customViewBg =
                SpUtil.getString(TvApplication.instance(), "customViewBg", "")
            if (TextUtils.isEmpty(customViewBg)) {
                mediaLoopView?.setBackgroundColor(
                    it.getColor(
                        R.color.transparent
                    )
                )
            } else {
                mediaLoopView?.setBackgroundColor(
                    CommonUtils.HextoColor(
                        customViewBg
                    )
                )
            }
        }
        // Captured in a local so this PlatformView keeps returning its own view even after a later
        // create replaces the field.
        val loopView = mediaLoopView
        return object : PlatformView {
            override fun getView(): View {
                makeWindowTransparent()
                return loopView as MediaPlayLoopView
            }

            override fun dispose() {

            }

            override fun onInputConnectionLocked() {

            }

            override fun onInputConnectionUnlocked() {

            }

        }
    }

    /**
     * 将当前Window设置为透明
     */
    private fun makeWindowTransparent() {
        // Posted so it runs after the view is attached and its parent chain exists; if there is no
        // parent yet nothing is changed.
        mediaLoopView?.post(object : Runnable {
            override fun run() {
                try {
                    if (mediaLoopView != null) {
                        var parent: ViewParent? = mediaLoopView!!.parent
                        if (parent != null) {
                            // Climbs to the topmost ViewParent, whose getView is then called
                            // reflectively to reach the decor view and its mWindow field; any
                            // reflection failure lands in the catch and is logged.
                            while (parent!!.parent != null) {
                                parent = parent.parent
                            }
                            val getViewMethod = parent!!.javaClass.getDeclaredMethod("getView")
                            val decorView = getViewMethod.invoke(parent)
                            val windowField =
                                decorView!!.javaClass.getDeclaredField("mWindow")
                            windowField.isAccessible = true
                            val window = windowField[decorView] as Window
                            windowField.isAccessible = false
                            val colorDrawable =
                                ColorDrawable(Color.TRANSPARENT)
                            window.setBackgroundDrawable(colorDrawable)
                            return
                        }
                    }

                } catch (e: java.lang.Exception) {
                    TVNovaLogUtil.e(
                        MediaLoopViewFactory::class.java,
                        "makeWindowTransparent error",
                        e
                    )
                }
            }
        });

    }

    private val mediaInfoList = ArrayList<MediaInfo>()
    private var showLocalMedia = true;

    /**
     * mediaList:
     * [
     * {url:'...',type:1},
     * {url:'...',type:2},
     * ]
     */
    private fun decodeMediaInfo(content: String) {
        Log.d("MediaLoopView content：", content)
        val jsonObject = JSONObject(content)
        mediaInfoList.clear()
        // A recommend entry of type 4 with no url goes first, then a type 3 QR code entry carrying
        // the shop URL from the current config.
        if (jsonObject.has("recommend") && jsonObject.getBoolean("recommend")) {
            val mediaInfo = MediaInfo()
            mediaInfo.type = 4
            mediaInfoList.add(mediaInfo)
        }
        if (jsonObject.has("takeQrcode") && jsonObject.getBoolean("takeQrcode")) {
            val mediaInfo = MediaInfo()
            mediaInfo.type = 3
            mediaInfo.url = TVConfigManager.getInstance().tvConfig.shopUrl
            mediaInfoList.add(mediaInfo)
        }


        val mediaList =
            if (jsonObject.has("mediaList")) jsonObject.getJSONArray("mediaList") else JSONArray()
        // Entries without a url are skipped, a missing type becomes 0, and the url fills both path
        // and url; for example [{url:"a.mp4",type:2},{type:1}] adds one entry of type 2.
        for (i in 0..(mediaList.length() - 1)) {
            val media = mediaList.get(i) as JSONObject
            val url = if (media.has("url")) media.getString("url") else ""
            if (TextUtils.isEmpty(url)) continue
            val type = if (media.has("type")) media.getInt("type") else 0
            val mediaInfo = MediaInfo()
            mediaInfo.type = type
            mediaInfo.path = url
            mediaInfo.url = url
            mediaInfoList.add(mediaInfo)
        }
        // Defaults to true when the key is absent.
        showLocalMedia = if (jsonObject.has("showLocalMedia")) jsonObject.getBoolean("showLocalMedia") else true
    }

    /**
     * Order is USB media (only when showLocalMedia is true), then workspace files (always
     * scanned), then decoded entries; with 2 USB items, 3 workspace files and recommend true the
     * list has 6 items, the recommend entry at index 5.
     */
    fun updateMediaList() {
        val mediaList = ArrayList<MediaInfo>()
        // usb media file
        if(showLocalMedia){
            if(TVConfigManager.getInstance().usbMediaList.size > 0){
                mediaList.addAll(TVConfigManager.getInstance().usbMediaList)
            }
        }
        // append workspace media
        appendLocalMedia(mediaList)
        // media loop
        mediaList.addAll(mediaInfoList)
        mediaLoopView?.update(mediaList)
    }

    /**
     * 追加本地图片或视频文件
     */
    fun appendLocalMedia(mediaList:ArrayList<MediaInfo>){
        // 本地Media文件夹
        val mediaFileDir = WorkSpaceScanUtil.getWorkSpaceMediaFileDir(context)
        val mediaPath=mediaFileDir.getAbsolutePath()
        // 媒体文件
        val localMediaFiles = ArrayList<MediaInfo>()
        // The scan fills localMediaFiles in place, which are then appended after whatever the
        // caller already put in mediaList.
        MediaScanUtil.getMediaFilesFromDir(localMediaFiles,File(mediaPath))
        // 追加进去
        mediaList.addAll(localMediaFiles)
    }

}
