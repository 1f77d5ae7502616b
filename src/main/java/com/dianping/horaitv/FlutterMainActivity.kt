/*
 * Shows a queue TV screen as either a Flutter view or a native layout, chosen from the template
 * info kept by TVConfigManager. onCreateView first sends the user to NativeMainActivity or
 * MainActivity when Flutter is banned or only a legacy config exists. Otherwise it starts the
 * Flutter engine, ties the FlutterView to the activity lifecycle, and picks a template. It then
 * sends that template to Dart over a MethodChannel after a delay. Later config, media and template
 * updates arrive through listener callbacks, and a changed template id restarts the activity.
 * EventBus events update the connection hint bar and report memory trims.
 */
package com.dianping.horaitv

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.dianping.horai.locallan.connect.DeviceStatusChangeEvent
import com.dianping.horai.locallan.connect.debugLog
import com.dianping.horai.locallan.connect.TVNovaLogUtil
import com.dianping.horaitv.cloudtv.Constants
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.event.TrimMemoryEvent
import com.dianping.horaitv.fragment.NativeTemplateLayout
import com.dianping.horaitv.fragment.NativeTemplateLayoutFullScreen
import com.dianping.horaitv.fragment.NativeTemplateLayoutHorizon
import com.dianping.horaitv.fragment.NativeTemplateLayoutVertical
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils
import com.dianping.horaitv.impl.IQueueActionReceiver
import com.dianping.horaitv.impl.OnConfigUpdateListener
import com.dianping.horaitv.model.ShopInfo
import com.dianping.horaitv.model.TVConfig
import com.dianping.horaitv.model.TVTemplateInfo
import com.dianping.horaitv.utils.Environment
import com.dianping.horaitv.utils.FocusabeUtil
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.TVTemplateUtils
import com.dianping.horaitv.view.BottomFlowView
import com.dianping.horaitv.view.platform.CustomViewRegistrant
import com.dianping.horaitv.view.updater.EvaAppUpdater
import com.dianping.horaitv.view.updater.UpdateCallBack
import com.dianping.monitor.impl.MetricMonitorService
import com.dianping.networklog.Logan
import com.tbruyelle.rxpermissions2.RxPermissions

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterMain
import io.flutter.view.FlutterNativeView
import io.flutter.view.FlutterRunArguments
import io.flutter.view.FlutterView
import io.reactivex.disposables.Disposable

import me.jessyan.autosize.AutoSize

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also serves as the MethodChannel.Result for every call made through invokeMethod, so replies
 * from Dart land in error, success or notImplemented below.
 */
class FlutterMainActivity : BaseActivity(), MethodChannel.Result, OnConfigUpdateListener, IQueueActionReceiver {
    
    /**
     * Container from the layout that holds either flutterView or nativeTemplate, never both, after
     * switchNativeView runs.
     */
    private var contentView : FrameLayout? = null

    /**
     * Set in onCreateView only when the activity is not redirected, so the lifecycle observer,
     * switchNativeView and invokeMethod rely on that method having reached the Flutter setup.
     */
    private lateinit var flutterView : FlutterView

    /**
     * Assigned only in the native branch of switchNativeView; it is read only when
     * inNativeTemplate is true.
     */
    private lateinit var nativeTemplate: NativeTemplateLayout

    /**
     * Routes updatePlayList to the native layout when true and to CustomViewRegistrant when false.
     */
    private var inNativeTemplate: Boolean = false

    /**
     * Created lazily by invokeMethod on its first call and then reused.
     */
    internal var methodChannel: MethodChannel? = null

    /**
     * Footer text taken from the "tip" key of the template data; an empty value makes updateTips
     * hide the footer.
     */
    private var bottomTip = ""
    
    private var isDebug = false
    
    private var permissionDisposable: Disposable? = null

    private var updateCallBack: UpdateCallBack? = null

    /**
     * Id of the template last passed to updateTemplate; refreshTemplate compares the new template
     * id with it to decide whether to reload.
     */
    private var currentId = 0L

    /**
     * Runs the delayed template push and the update check; onDestroy clears its pending tasks so
     * they cannot run after the activity is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Key under which this activity registers with QueueDataReceiver and TVConfigManager.
     */
    private val name = FlutterMainActivity::class.java.simpleName

    /**
     * These getters call findViewById on each access, and the !! throws if the id is missing from
     * the current layout.
     */
    private val settingButton: TextView get() = findViewById<TextView>(R.id.settingButton)!!
    private val disconnectButton: TextView get() = findViewById<TextView>(R.id.disconnectButton)!!
    private val netTipView: TextView get() = findViewById<TextView>(R.id.netTipView)!!
    private val bottomView: BottomFlowView get() = findViewById<BottomFlowView>(R.id.bottomView)!!
    private val tv_connection_hint_bar: View get() = findViewById<View>(R.id.tv_connection_hint_bar)!!

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrimMemoryEvent(event: TrimMemoryEvent) {
        // Requests a collection, then reports one count to the metrics service, tagged with the
        // trim level carried by the event.
        System.gc()
        val service = MetricMonitorService(com.dianping.horaitv.utils.Constants.ID_HORAI_TV_METRICS_SERVICE, this)
        service.addValues("cnt", mutableListOf<Float>(1f))
        service.addTags("level", "${event.level}")
        service.send()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectionEvent(event: DeviceStatusChangeEvent) {
        debugLog({}, "tag_connection_log", "设备连接状况变更，status: ${event.status}")
        // Status 1 hides the connection hint bar and status 2 shows it. Status 21 only shows a
        // toast, and only when the default Bluetooth adapter is disabled. Any other status just
        // gets logged.
        if (event.status == 1) {
            tv_connection_hint_bar.visibility = View.GONE
        } else if (event.status == 2) {
            tv_connection_hint_bar.visibility = View.VISIBLE
        } else if (event.status == 21) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (!bluetoothAdapter.isEnabled) {
                //当蓝牙被关闭的时候弹窗提示：蓝牙开关已关闭，如需连接请重新打开
                Toast.makeText(activity, "蓝牙开关已关闭，如需连接请重新打开", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    override fun onCreateView() {
        // Registered before any early return so the finish paths still get the matching unregister
        // in onDestroy.
        EventBus.getDefault().register(this)
        
        contentView = findViewById(R.id.contentView)
        
        // The permission request runs on every start, including the ones that redirect right away;
        // its result is ignored.
        requestWriteStorage()
        
        // When Flutter is banned, the activity hands over to the native activity and returns
        // before any Flutter object is created.
        if (TVConfigManager.getInstance().isBanFlutter) {
            debugLog(FlutterMainActivity::class.java, "template", "banFlutter, start native activity")
            startActivity(Intent(this, NativeMainActivity::class.java))
            finish()
            return
        }

        var item: TVTemplateInfo?  = TVConfigManager.getInstance().tvTemplateInfo
        // 如果不是融合版 直接到 Main 去
        if (item == null) {
            //兼容老版本逻辑
            val tvConfig = TVConfig().loadFromFile(this)
            // Legacy case: there is no template info but a saved TVConfig with shop info, so the
            // older MainActivity takes over.
            if (tvConfig?.shopInfo != null) {
                debugLog(FlutterMainActivity::class.java, "template", "老模版, tvConfig, start main activity, shopId: ${tvConfig?.shopInfo?.shopId}")
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                return
            }
        }

        // From here on this activity receives queue actions; onChangeConnect below toggles the
        // network tip.
        QueueDataReceiver.getInstance().registerActionReceiver(name, this)

        //Flutter
        FlutterMain.startInitialization(activity.applicationContext)
        // Blocks until the Flutter native library and assets are ready, which FlutterNativeView
        // and runFromBundle need.
        FlutterMain.ensureInitializationComplete(activity.applicationContext, null)

        var flutterNativeView = FlutterNativeView(activity)
        // Custom platform views are registered on the native view's plugin registry before the
        // FlutterView is built on top of it.
        CustomViewRegistrant.init(flutterNativeView.pluginRegistry, this)
        
        flutterView = object : FlutterView(activity, null, flutterNativeView) {}
        
        // LifecycleRegistry brings a new observer up to the current state, so the ON_CREATE
        // handler still runs whether the activity is already created or not. The later handlers
        // forward start, resume, pause, stop and destroy to the Flutter view.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                val arguments = FlutterRunArguments()
                arguments.bundlePath = FlutterMain.findAppBundlePath(activity.applicationContext)
                arguments.entrypoint = "main"
                // Runs the "main" entry point of the app bundle; plugins are registered on the
                // same registry right after it.
                flutterView.runFromBundle(arguments)
                GeneratedPluginRegistrant.registerWith(flutterView.pluginRegistry)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
                flutterView.onStart()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                flutterView.onPostResume()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                flutterView.onPause()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                flutterView.onStop()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                try {
                    // Destroy failures are logged and swallowed so the rest of activity teardown
                    // still happens.
                    flutterView.destroy()
                } catch (e : Exception) {
                    debugLog(FlutterMainActivity::class.java, "flutterView destroy exception", "destroy error: ${e.message}")
                }
            }
        })
        
        // The Flutter view stays laid out but invisible; nothing in this class changes the alpha
        // afterwards.
        flutterView.alpha = 0f
        
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView?.addView(flutterView, layoutParams)

        // A missing template or a non-positive templateId falls back to a default whose id equals
        // NATIVE_NO_FLUTTER_ID. updateTemplate records that id as currentId, and switchNativeView
        // decides native versus Flutter from the same id.
        if (item == null || item.templateId <= 0) {
            // 默认配置
            item = TVTemplateInfo()
            item.name = "排队TV模版1"
            item.templateId = TVTemplateInfo.NATIVE_NO_FLUTTER_ID
            item.id = item.templateId
            item.type = 0
        }

        updateTemplate(item)
        switchNativeView(item)
        
        // The update check waits 6000 ms after creation and is skipped if the activity is already
        // finishing by then.
        mainHandler.postDelayed({ if (!isFinishing) checkAppVersionInfo() }, 6000)
        setRightTv(Environment.versionName())
        findViewById<TextView>(R.id.settingButton)!!.setOnClickListener {
            go2Playlist()
        }
        // Sets the title and orientation from the current config; onUpdateConfig calls it again
        // later.
        refreshView()
        FocusabeUtil.setBtnFocusedBgWithDrawable(settingButton, R.drawable.button_bg_red)
        FocusabeUtil.setBtnFocusedBgWithDrawable(disconnectButton, R.drawable.button_bg_red)
        if (Environment.isDebug()) {
            FocusabeUtil.setBtnFocusedBgWithDrawable(titleTv, R.drawable.button_bg_red)
            FocusabeUtil.setBtnFocusedBgWithDrawable(rightTv, R.drawable.button_bg_red)
        } else {
            FocusabeUtil.setBtnFocusedBgWithDrawable(titleTv, R.drawable.button_bg_red)
        }

        Logan.w("FlutterMainActivity onCreateView", 2)
    }

    override fun onStart() {
        super.onStart()
        TVConfigManager.getInstance().registerListener(name, this)
    }

    override fun onResume() {
        // Applies the global density conversion before the base resume, then refreshes whichever
        // playlist is on screen.
        AutoSize.autoConvertDensityOfGlobal(this)
        updatePlayList()
        super.onResume()
    }
    
    private fun updatePlayList() {
        if (inNativeTemplate) {
            nativeTemplate.updatePlayList()
        } else {
            CustomViewRegistrant.updatePlayList()
        }
    }
    
    private fun updateTemplate(info: TVTemplateInfo) {
        // currentId is set right away, before the delayed push, so a refreshTemplate arriving
        // within the delay already sees the new id.
        currentId = info.id

        Logan.w("FlutterMainActivity updateTemplate id:" + currentId, 2)
        val item: MutableMap<String, Any>? = GsonUtil.GsonToMaps(info.data)
        // If the data does not parse to a map, bottomTip keeps its previous value.
        if (item != null) {
            bottomTip = item["tip"]?.toString() ?: ""
        }
        // After 2000 ms, sends the debug flag and then the template as JSON to Dart, then updates
        // the footer. Any exception is logged instead of thrown.
        mainHandler.postDelayed(object: Runnable{
            override fun run() {
                try {
                    invokeMethod("setDebug", isDebug)
                    invokeMethod("buildTemplate", GsonUtil.GsonString(info))
                    updateTips()
                } catch (e: Exception) {
                    TVNovaLogUtil.e(FlutterMainActivity::class.java, "updateTemplate error", e)
                }
            }
        }, 2000)
    }
    
    private fun updateTips() {
        // A non-empty tip is shown with the font size from the current TVConfig; otherwise the
        // footer is hidden.
        if (bottomTip != null && !TextUtils.isEmpty(bottomTip)) {
            val tvConfig = TVConfigManager.getInstance().tvConfig
            val size: Int = tvConfig.tipFontSize
            bottomView.setFontSize(size)
            bottomView.show(bottomTip)
        } else {
            bottomView.hide()
        }
    }

    /**
     * Called when Dart answers one of this activity's channel calls with an error; the code,
     * message and details are only logged.
     */
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        TVNovaLogUtil.e(FlutterMainActivity::class.java, "FlutterMethodChannel error", "error${errorCode}, ${errorMessage}, ${errorDetails?.toString()}");
    }
    override fun notImplemented() {
    }
    override fun success(result: Any?) {
        TVNovaLogUtil.i(FlutterMainActivity::class.java, "FlutterMethodChannel error");
    }

    
    /**
     * Config changes refresh the footer, title and orientation in place without restarting.
     */
    override fun onUpdateConfig() {
        updateTips()
        refreshView()
    }

    /**
     * Media and template changes both go through refreshTemplate, which restarts the activity only
     * if the template id changed.
     */
    override fun onUpdateMedia() {
        refreshTemplate()
    }

    override fun onUpdateTemplate() {
        refreshTemplate()
    }

    private fun refreshView() {
        val shopInfo = TVConfigManager.getInstance().shopInfo
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fixed
        // fallback title.
        titleTv.text = if (TextUtils.isEmpty(shopInfo.shopName)) "美团排队" else shopInfo.shopName
        val tvConfig = TVConfigManager.getInstance().tvConfig
        val orientation: Int = tvConfig.orientation
        BaseCommonUtils.trySetScreenOrientation(this@FlutterMainActivity, orientation)

        // Each call replaces the previous click listener, so repeated refreshes do not stack
        // handlers.
        findViewById<TextView>(R.id.disconnectButton)!!.setOnClickListener {
            QueueDataReceiver.getInstance().disConnectTVConnection()
        }
    }

    private fun refreshTemplate() {
        debugLog(FlutterMainActivity::class.java, Constants.LOG_TAG_TEMPLATE, "refreshTemplate")
        var newInfo = TVConfigManager.getInstance().tvTemplateInfo
        
        // With no template info, a built-in fallback is used. Id 1 applies when USB media is
        // present and id 0 when it is not, and each fallback carries its own fixed layout and data
        // JSON.
        if (newInfo == null) {
            val size = TVConfigManager.getInstance().usbMediaList.size
            if (size > 0) {
                newInfo = TVTemplateInfo()
                newInfo.id = 1;
                newInfo.template = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"QueueView\"}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"5\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1001\",\"name\":\"自定义配置区域1\"}}}}}}]}}}}]}}"
                newInfo.data = "{\"backgroundUrl\":\"\",\"tip\":\"\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1001,\"type\":1,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}}]}"
            } else {
                newInfo = TVTemplateInfo()
                newInfo.id = 0;
                newInfo.template = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"child\":{\"name\":\"QueueView\",\"arguments\":{\"type\":\"1\"}}}}]}}"
                newInfo.data = "{}"
            }
        }

        // Same id means no reload, even if the content behind it changed. For example, currentId 0
        // with no template and an empty USB list builds the id 0 fallback and returns here.
        if (newInfo.id == currentId) {
            return
        }

        updateTemplate(newInfo)
        
        // The activity restarts so that onCreateView reads the template and rebuilds the views
        // from scratch.
        val intent = Intent(this, FlutterMainActivity::class.java)
        finish()
        startActivity(intent)
    }

    private fun switchNativeView(info: TVTemplateInfo) {
        // For native template ids, the Flutter view is removed and a horizontal, vertical or
        // full-screen native layout is built from the template data.
        if (TVTemplateUtils.isNativeTemplate(info.templateId)) {
            contentView!!.removeAllViews()

            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (TVTemplateUtils.isNativeHorizonTemplate(info.templateId)) {
                nativeTemplate = NativeTemplateLayoutHorizon(this, info.data);
            } else if(TVTemplateUtils.isNativeVerticalTemplate(info.templateId)) {
                nativeTemplate = NativeTemplateLayoutVertical(this, info.data)
            } else if(TVTemplateUtils.isNativeFullScreenTemplate(info.templateId)) {
                nativeTemplate = NativeTemplateLayoutFullScreen(this, info.data)
            }
            contentView!!.addView(nativeTemplate, layoutParams);
            // Playlist updates now go to the native layout, and the settings button that opens the
            // playlist screen is shown.
            inNativeTemplate = true


            settingButton.visibility = View.VISIBLE
        } else {
            // removeAllViews detaches flutterView first, because adding a view that already has a
            // parent throws IllegalStateException.
            contentView!!.removeAllViews()

            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            contentView!!.addView(flutterView, layoutParams)
            inNativeTemplate = false
            
            settingButton.visibility = View.GONE

            // The Flutter view is made unfocusable so remote-control focus stays on the native
            // buttons. The disconnect button takes focus after 2000 ms.
            flutterView.isFocusable = false
            flutterView.isFocusableInTouchMode = false

            disconnectButton.postDelayed({
                disconnectButton.requestFocus()
            }, 2000)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            Handler(Looper.getMainLooper()).removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            TVNovaLogUtil.e(FlutterMainActivity::class.java, "FlutterMainActivity onDestroy error", e)
        }
    }

    override fun onDestroy() {
        // Drops the pending delayed tasks, such as the template push and the update check, before
        // unregistering from EventBus.
        mainHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onConnect(shopInfo: ShopInfo?) {
    }

    override fun onDisConnect() {
    }

    /**
     * Type 1 shows the network tip view and any other type hides it.
     */
    override fun onChangeConnect(type: Int) {
        if (type == 1) {
            netTipView.visibility = View.VISIBLE
        } else {
            netTipView.visibility = View.GONE
        }
    }
    
    internal fun checkAppVersionInfo() {
        // If an update check already ran, its stored hasNew result decides whether the "upgrade"
        // button appears. Otherwise a callback is created and a check is started, and the callback
        // shows the same button when an update is reported.
        if (EvaAppUpdater.hasCheck) {
            if (EvaAppUpdater.hasNew) {
                rightTv.text = "升级"
                rightTv.visibility = View.VISIBLE
                FocusabeUtil.setBtnFocusedBg(rightTv);
                // Clicking starts the update through EvaAppUpdater; failures are logged rather
                // than crashing the activity.
                rightTv.setOnClickListener {
                    try {
                        EvaAppUpdater.update(activity, updateCallBack);
                    } catch (e: Exception) {
                        TVNovaLogUtil.e(FlutterMainActivity::class.java, "EvaAppUpdater error", e)
                    }

                }
            }
        } else {
            updateCallBack = UpdateCallBack(activity, ValueCallback<Boolean> { hasUpdate ->
                if (hasUpdate) {
                    rightTv.text = "升级"
                    rightTv.visibility = View.VISIBLE
                    FocusabeUtil.setBtnFocusedBg(rightTv);
                    rightTv.setOnClickListener {
                        try {
                            EvaAppUpdater.update(activity, updateCallBack);
                        } catch (e: Exception) {
                            TVNovaLogUtil.e(FlutterMainActivity::class.java, "EvaAppUpdater error", e)
                        }

                    }
                }
            });
            EvaAppUpdater.update(activity, updateCallBack);
        }
    }
    
    private fun requestWriteStorage() {
        // Requests phone state, external storage write and Bluetooth together. The combined result
        // is ignored and only the subscription is kept.
        permissionDisposable = RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.BLUETOOTH)
                .subscribe {
                }
    }
    
    /**
     * The layout must contain every view id looked up in this class, or the !! lookups throw.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_flutter_main_layout
    }

    private fun invokeMethod(methodName: String?, param: Any?) {
        // The channel is built on flutterView as its messenger, so it can only be created after
        // onCreateView has set up the view. Dart must listen on the same channel name.
        if (methodChannel == null) {
            methodChannel = MethodChannel(flutterView, "com.sankuai.horaitv", StandardMethodCodec.INSTANCE)
        }
        methodChannel?.invokeMethod(methodName, param, this)
    }
    
    /**
     * Opens the playlist screen with no transition animation.
     */
    private fun go2Playlist() {
        startActivity(Intent(this, PlayListActivity::class.java));
        overridePendingTransition(0, 0);
    }
}
