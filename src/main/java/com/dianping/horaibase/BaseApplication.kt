/*
 * Sets up the app process: on creation it sets the log level, then the network and MApi service,
 * crash and ANR reporting, activity lifecycle tracking, statistics and app update, in that order.
 * Activity callbacks drive two shared companion counters through a main-looper handler. These
 * counters turn per-activity events into app-wide start, resume, pause and stop hooks, and resume
 * and pause switch network background mode and ANR catching. Most providers registered here are
 * callbacks that the libraries query later, so values such as the UUID and passport token are read
 * at call time. Subclasses customize the app id, shop id, device id and free-login state through
 * open members.
 */
package com.dianping.horaibase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.multidex.MultiDexApplication

import com.dianping.anr.AnrCatchManager
import com.dianping.apache.http.NameValuePair
import com.dianping.apache.http.message.BasicNameValuePair
import com.dianping.argus.CodeArgus
import com.dianping.argus.ILogEnvProvider
import com.dianping.argus.model.GPSCoordinate
import com.dianping.atlas.appupdate.IUpdateInfo
import com.dianping.atlas.appupdate.UpdateManager
import com.dianping.core.Reporter
import com.dianping.crashreport.CrashReportManager
import com.dianping.crashreport.DefaultStrategy
import com.dianping.crashreport.init.BaseCrashReportData
import com.dianping.dataservice.http.NetworkInfoHelper
import com.dianping.dataservice.mapi.MApiServiceConfig
import com.dianping.dataservice.mapi.MApiServiceProvider
import com.dianping.dataservice.mapi.impl.DefaultMApiService
import com.dianping.horaibase.utils.DebugManager
import com.dianping.horaibase.utils.appChannel
import com.dianping.horaibase.utils.imei
import com.dianping.horaibase.utils.isEnvDebug
import com.dianping.horaibase.utils.mapiUserAgent
import com.dianping.horaibase.utils.versionName
import com.dianping.horaibase.utils.SchemaHelper
import com.dianping.horaibase.utils.mapiService
import com.dianping.jue.JUECatcher
import com.dianping.nvnetwork.NVGlobal
import com.dianping.nvnetwork.Request
import com.dianping.sharkpush.SharkPush
import com.dianping.util.AppUtils
import com.dianping.util.Log
import com.meituan.android.common.statistics.Interface.AbsEnvironment
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.theme.EPassportTheme
import com.meituan.uuid.GetUUID

import java.io.IOException
import java.io.InputStreamReader

import org.json.JSONObject

/**
 * The class is its own JUE exception gate and activity lifecycle callback, and the constructor
 * publishes it in the companion so static code can reach it.
 */
open class BaseApplication : MultiDexApplication(), JUECatcher.HandlerException, Application.ActivityLifecycleCallbacks {

    private var MAP_ID: String? = null
    /**
     * The app id goes to NVGlobal, the crash report data and CodeArgus; subclasses override it, as
     * they do shopId and blueToothDeviceId, which go into every MApi request's default headers.
     */
    open val myAppId: Int
        get() = 99
    open val shopId: String
        get() = ""
    open val blueToothDeviceId: String
        get() = ""
    val WNS_ID = 0
    /**
     * Switch checks on this strategy decide whether JUE and ANR catching are set up in
     * initCrashReport, and whether resume and pause touch the ANR manager.
     */
    var strategy = DefaultStrategy()
    /**
     * The handler is bound to the main looper, so counter updates from lifecycle messages run on
     * the main thread in the order they were posted.
     */
    val handler = LifeCycleHandler(Looper.getMainLooper())
    private val MAGIC_FILE_NAME = "magic"
    /**
     * Number of chars getMappingId must get from one read call for the read to count as
     * successful.
     */
    private val MAGIC_FILE_LEN = 32
    open fun isFreeLogged(): Boolean {
        return false
    }

    open fun getFreeLoginToken(): String {
        return ""
    }



    /**
     * Initialized only when switch 3 is on in the main process, so every use outside
     * initCrashReport checks isInitialized first.
     */
    lateinit var anrCatchManager: AnrCatchManager

    companion object {
        /**
         * activeCounter counts resumed activities not yet matched by a delayed pause, and
         * liveCounter counts created activities not yet destroyed; both change only in main-thread
         * callbacks and the handler.
         */
        var activeCounter = 0
        var liveCounter = 0
        // 提供Application级别的全局android context
        var instance: BaseApplication? = null


        /**
         * Once the constructor has set instance, this returns it; before that it throws
         * IllegalStateException rather than returning null.
         */
        fun instance(): BaseApplication? {
            return instance ?: throw IllegalStateException("Application has not been created")
        }

        /**
         * 处理生命周期函数: onApplicationStart, onApplicationResume, onApplicationPause, onApplicationStop
         */
        class LifeCycleHandler(looper: Looper) : Handler(looper) {

            /**
             * Message 1 comes from onActivityDestroyed, 2 from onActivityPaused, and 3 is the
             * delayed follow-up of 2. Example: with one activity resumed (activeCounter 1),
             * opening another pauses the first and posts 3 after 100 ms. The second activity
             * resumes first and raises the count to 2, so the delayed decrement only brings it to
             * 1 and no pause fires. Going to the background brings no resume, so the count drops
             * from 1 to 0 and onApplicationPause runs.
             */
            override fun handleMessage(msg: Message?) {
                if (msg != null && msg.what == 1) {
                    // When the last created activity is destroyed, the count reaches 0 and the
                    // stop hook runs; a later creation from 0 calls onApplicationStart again.
                    liveCounter--
                    if (liveCounter == 0) {
                        instance()?.onApplicationStop()
                    }
                } else if (msg != null && msg.what == 2) {
                    // 延迟确认是否真的进入后台
                    sendEmptyMessageDelayed(3, 100)
                } else if (msg != null && msg.what == 3) {
                    activeCounter--
                    if (activeCounter == 0) {
                        instance()?.onApplicationPause()
                    }
                }
            }
        }
    }

    init {
        // Set during construction, before onCreate, so the companion accessor works for everything
        // initialized in onCreate.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Debuggable builds log at level 2 and release builds at Int.MAX_VALUE.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Log.LEVEL = 2
        } else {
            Log.LEVEL = Int.MAX_VALUE
        }

        // initNetwork must come after the level is set because it derives NVGlobal debug mode from
        // Log.LEVEL; initCrashReport creates anrCatchManager, which the resume and pause hooks
        // later guard on.
        initNetwork()
        initCrashReport()
        initLifeCycleCallbacks()
        initLX()
        initAppUpdate()


        // 初始化统计底噪
        if (isEnvDebug()) {
            // In debug environments the statistics library switches to debug mode and DebugManager
            // restores the saved debug environment.
            Statistics.enableDebug()
            DebugManager.restoreDebugEnv(applicationContext)
        }
        // Each UUID change is pushed to SharkPush as the union id and set again on Statistics,
        // which otherwise keeps the value given in initLX.
        UUidManager.addUuidChangeListener(object : UUidManager.UuidChangeListener {
            override fun onChange(uuid: String) {
                SharkPush.updateUnionid(uuid)
                Statistics.setUUID(UUidManager.uUid)
            }
        })

       Log.d("app oncreate")
    }
    /**
     * Registers a provider that CodeArgus queries for log context; the UUID, scheme history and
     * channel are computed on each call, while dpId, network type and location come back empty.
     */
    private fun initCodeArgus() {
        CodeArgus.init(this, object : ILogEnvProvider {
            override fun getAppId(): String {
                return myAppId.toString()
            }

            override fun getUnionId(): String {
                return UUidManager.uUid
            }

            override fun getDpId(): String {
                return ""
            }

            override fun getSchemeHistory(): String {
                var schemas = ""
                // Joins every recorded scheme, each followed by a newline; an empty history gives
                // an empty string.
                for (schema in SchemaHelper.listSchemaAll) {
                    schemas = "$schemas$schema\n"
                }
                return schemas
            }

            override fun getOptionalData(): JSONObject {
                val jsonObject = JSONObject()

                jsonObject.put("channel", appChannel(this@BaseApplication))
                return jsonObject
            }

            override fun getLatAndLng(): GPSCoordinate {
                return GPSCoordinate()
            }

            override fun getNetworkType(): String {
                return ""
            }
        })
    }

    private fun initLX() {
        // Package info is read once and captured, so getAPP reports the version name as it was at
        // initialization.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        // 统计初始化
        Statistics.initStatistics(this, object : AbsEnvironment() {
            override fun getCh(): String {
                // A null channel becomes an empty string here, while NVGlobal.init receives
                // appChannel unchanged.
                return appChannel(this@BaseApplication) ?: ""
            }
            override fun getLch(): String {
                return ""
            }
            override fun getLat(): String {
                return ""
            }

            override fun getLng(): String {
                return ""
            }

            override fun getUUID(): String? {
                return UUidManager.uUid
            }

            override fun getAPP(): String? {
                return packageInfo.versionName
            }
        })


        //设置DefaultEnvironment  test 来区分接入服务器
        Statistics.updateDefaultEnvironment("is_test", if (isEnvDebug()) "1" else "0")
        Statistics.setDefaultChannelName("order_b")
        Statistics.setUUID(UUidManager.uUid)
        // A second lifecycle callback, separate from the one in initLifeCycleCallbacks, lets the
        // statistics library track activities itself.
        registerActivityLifecycleCallbacks(StatisticsActivityLifecycleCallbacks())
    }


    fun initNetwork() {

        // Debug is on exactly when Log.LEVEL is below Int.MAX_VALUE, which holds only for
        // debuggable builds.
        NVGlobal.setDebug(Log.LEVEL < Int.MAX_VALUE)

        // The union id callback returns UUidManager.uUid on each call, so NVGlobal sees later UUID
        // changes.
        NVGlobal.init(this, myAppId, WNS_ID, appChannel(this),
                NVGlobal.UnionidCallback { UUidManager.uUid })


        initMapiService()

        //初始化

        SharkPush.init()
    }

    fun initMapiService() {
        // Subclass of DefaultMApiService whose transferRequest returns the parent's result
        // unchanged; this is the instance handed to HoraiServiceManager.
        val mapiService = object : DefaultMApiService(this) {
            override fun transferRequest(request: Request?): Request {
                val r = super.transferRequest(request)
                return r
            }
        }

        MApiServiceConfig.config(object : MApiServiceProvider {
            override fun unionid(): String {
                return UUidManager.uUid
            }

            // The list is rebuilt on every call, so the passport token, shop id and Bluetooth
            // device id reflect their values at request time.
            override fun defaultHeaders(): List<NameValuePair> {
                val defaultHeaders = ArrayList<NameValuePair>()
                defaultHeaders.add(BasicNameValuePair("User-Agent", mapiUserAgent()))
                defaultHeaders.add(BasicNameValuePair("pragma-os", mapiUserAgent()))
                defaultHeaders.add(BasicNameValuePair("pragma-device", imei()))
                defaultHeaders.add(BasicNameValuePair("pragma-uuid", UUidManager.uUid))

                if (isFreeLogged()) {
                    defaultHeaders.add(BasicNameValuePair("pragma-freelogintoken", getFreeLoginToken()))
                } else {
                    defaultHeaders.add(BasicNameValuePair("pragma-freelogintoken", ""))
                }
                defaultHeaders.add(BasicNameValuePair("pragma-token", EPassportSDK.getInstance().getToken(this@BaseApplication)))
                defaultHeaders.add(BasicNameValuePair("pragma-shopid", shopId))
                defaultHeaders.add(BasicNameValuePair("pragma-bluetoothdeviceid", blueToothDeviceId))
                defaultHeaders.add(BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"))
                return defaultHeaders
            }

            override fun token(): String {
                return EPassportSDK.getInstance().getToken(this@BaseApplication)
            }

            override fun newToken(): String {
                return ""
            }
        })


        // onApplicationResume and onApplicationPause later cast mapiService() back to
        // DefaultMApiService to switch its background mode.
        HoraiServiceManager.initMapiService(mapiService)

    }

    fun initCrashReport() {
        //崩溃上报
        val crashReportData = object : BaseCrashReportData() {
            // Any exception while filling the object is swallowed, so the report gets whatever
            // fields were added before the failure; mapId is always empty.
            override fun getUserInfo(): JSONObject {
                val userInfo = JSONObject()
                try {
                    userInfo.put("mapId", "")
                    userInfo.put("uuId", UUidManager.uUid)
                    userInfo.put("user-agent", mapiUserAgent())
                    userInfo.put("deviceid", imei())
                    userInfo.put("token", EPassportSDK.getInstance().getToken(this@BaseApplication))
                    userInfo.put("network", NetworkInfoHelper(instance()).getNetworkInfo())
                } catch (e: Exception) {
                }

                return userInfo
            }

            override fun getSchemas(): String {
                var schemas = ""
                for (schema in SchemaHelper.listSchemaAll) {
                    schemas = "$schemas$schema\n"
                }
                return schemas
            }

            override fun getAppId(): String {
                return myAppId.toString()
            }

            override fun isDebug(): Boolean {
                return isEnvDebug()
            }
        }



        // Crash reporting is initialized first so the reporters registered below can send through
        // CrashReportManager.
        CrashReportManager.initialize(this, crashReportData)
        if(strategy.isSwitcherOn(1)) {
            val jueCatcher = JUECatcher()
            // Crashes caught by JUE are sent as type 1 with the thread name; handlerExceptionAble
            // decides, per exception, whether this handler applies.
            jueCatcher.register(this, this,
                    Reporter { thread, crashMsg -> CrashReportManager.sendCrash(1, crashMsg, thread.name) })
        }
        // ANR catching needs switch 3 and the main process; its reports are sent as type 3 without
        // a thread name.
        if(strategy.isSwitcherOn(3) && AppUtils.isMainProcess(applicationContext)) {
            anrCatchManager = AnrCatchManager()
            anrCatchManager.register(applicationContext, "com.dianping.horai",
                    Reporter { thread, crashMsg -> CrashReportManager.sendCrash(3, crashMsg, null) })
            anrCatchManager.startAnrCatch()
        }
    }


    /**
     * Reads the assets file named by MAGIC_FILE_NAME and returns its first 32 chars only when one
     * read fills the buffer; a shorter read, a missing file or any IOException gives
     * read-map-id-failed.
     */
    private fun getMappingId(context: Context): String {
        var str: String
        try {
            val inputStream = context.assets.open(MAGIC_FILE_NAME)
            val inputStreamReader = InputStreamReader(inputStream)
            val buf = CharArray(MAGIC_FILE_LEN)
            if (MAGIC_FILE_LEN == inputStreamReader.read(buf)) {
                str = String(buf)
            } else {
                str = "read-map-id-failed"
            }
        } catch (e: IOException) {
            e.printStackTrace()
            str = "read-map-id-failed"
        }
        return str

    }

    fun initLifeCycleCallbacks() {
        // Registering this object lets the overrides below drive the counters and the app-wide
        // hooks.
        registerActivityLifecycleCallbacks(this)
    }


    override fun onActivityPaused(activity: Activity?) {
        // The decrement is not done here; message 2 defers it by 100 ms so that a resume that
        // follows at once keeps the count above zero.
        handler.sendEmptyMessage(2)
    }

    override fun onActivityResumed(activity: Activity?) {
        // The check uses the value before the increment, so only the change from 0 to 1 fires
        // onApplicationResume.
        if (activeCounter++ == 0) {
            onApplicationResume()
        }
        
        // Records the intent's data string if there is one, otherwise the activity class name;
        // SchemaHelper keeps this history for crash reports and CodeArgus.
        val schema = activity?.intent?.dataString ?: activity!!.javaClass.name
        SchemaHelper.putUrlSchemaOnShow(schema)
    }


    override fun onActivityStarted(p0: Activity?) {
        // Statistics events are paired on start and stop, separately from the resume and pause
        // counting.
        Statistics.startEvent(p0)

    }

    override fun onActivityDestroyed(p0: Activity?) {
        handler.sendEmptyMessage(1)
    }

    override fun onActivitySaveInstanceState(p0: Activity?, p1: Bundle?) {
    }

    override fun onActivityStopped(p0: Activity?) {
        Statistics.quitEvent(p0)
    }

    override fun onActivityCreated(p0: Activity?, p1: Bundle?) {
        // Only the first created activity (count 0 to 1) calls onApplicationStart, which is empty
        // and not open.
        if (liveCounter++ == 0) {
            onApplicationStart()
        }
    }

    
    fun onApplicationStart() {
    }

    
    fun onApplicationResume() {
        // In the foreground, NVGlobal and the MApi service leave background mode; the cast throws
        // ClassCastException if mapiService() returns any other type.
        NVGlobal.setBackgroundMode(false)
        (mapiService() as DefaultMApiService).setBackgroundMode(false)
        if(strategy.isSwitcherOn(3) && ::anrCatchManager.isInitialized) {
            anrCatchManager.resumeAnrCatch()
        }
    }

    
    /**
     * Open hook run when the last created activity is destroyed; empty by default.
     */
    open fun onApplicationStop() {
    }

    
    fun onApplicationPause() {
        // Mirrors onApplicationResume: both network layers enter background mode and ANR catching
        // pauses if it was set up.
        NVGlobal.setBackgroundMode(true)
        (mapiService() as DefaultMApiService).setBackgroundMode(true)
        if(strategy.isSwitcherOn(3) && ::anrCatchManager.isInitialized) {
            anrCatchManager.pauseAnrCatch()
        }
    }

    override fun handlerExceptionAble(): Boolean {
        // Returns true only on the main looper thread of the main process.
        return AppUtils.isMainProcess(this) && Looper.myLooper() == Looper.getMainLooper()
    }

    fun initEPassPort() {
        // The passport theme takes its color and button background from app resources, and the
        // required-params object answers the SDK's queries on demand.
        val builder = EPassportTheme.Builder()
        builder.themeColor(R.color.cancel_text_color)
                .buttonDrawable(R.drawable.login_button_bg)
        EPassportSDK.getInstance().install(this, builder.build(), object : EPassportSDK.IRequiredParams {
            /**
             * 获取当前机器的一个唯一标识，用于区分机器
             *
             */
            override fun getUUID(): String {
                // The UUID here comes from GetUUID, not from UUidManager as elsewhere in this
                // class.
                return GetUUID.getInstance().getUUID(this@BaseApplication)
            }

            /**
             * 获取当前app的版本号
             *
             */
            override fun getAppVersion(): String {
                // A null version name is sent as an empty string.
                return versionName()?: ""
            }

            /**
             * 获取当前app的key
             *
             */
            override fun getAppKey(): String {
                return "YOUR_APP_KEY"
            }

            /**
             * 获取当前app的secret
             *
             */
            override fun getAppSecret(): String {
                return "YOUR_APP_SECRET"
            }

            /**
             * 返回partType
             */
            override fun getPartType(): Int {
                return 0
            }

            /**
             * 设置当前EPassportSDK的Log是否开启
             *
             */
            override fun getLogDebug(): Boolean {
                return false
            }


            /**
             * EPassportSDK使用的背景图片资源
             *
             */
            override fun getBgSource(): Int {
                return 1
            }

            /**
             * 业务客服电话
             *
             */
            override fun getBizServicePhone(): String {
                return ""
            }

            override fun getFingerPrint(): String {
                return ""
            }

        })
    }


    private fun initAppUpdate() {
        // Each getter reads AppVersionConfigHelper when UpdateManager calls it, so remote version
        // data set after init is still seen.
        UpdateManager.init(this, object : IUpdateInfo {
            override fun getRemoteVersionName(): String {
                return AppVersionConfigHelper.versionName
            }

            override fun getRemoteVersionCode(): Int {
                return AppVersionConfigHelper.versionCode
            }

            override fun getRemoteVersionNote(): String {
                return AppVersionConfigHelper.versionNote
            }

            override fun getRemoteUrl(): String {
                return AppVersionConfigHelper.downloadUrl
            }

            override fun getDownloadFileSha1(): String {
                return AppVersionConfigHelper.downloadFileSha1
            }

            override fun forceUpdate(): Boolean {
                return AppVersionConfigHelper.forceUpdate
            }

            override fun getExpiredVersionCode(): Int {
                return AppVersionConfigHelper.expiredVersionCode
            }

            override fun getAppName(): String {
                // The app name comes from resources, and both logo getters return the same white
                // notification icon.
                return resources.getString(R.string.app_name)
            }

            override fun getAppLogo(): Int {
                return R.drawable.notification_white_icon
            }

            override fun getAppWhiteLogoForL(): Int {
                return R.drawable.notification_white_icon
            }
        })

    }
}
