/*
 * Sets up logging, the NV, MApi, SharkPush and Pike network clients, statistics and a crash
 * handler when the process starts, then follows activity lifecycle to tell app start/stop and
 * foreground/background apart. Two shared counters in the companion drive this: creates and
 * resumes raise them directly, while destroys and pauses lower them through messages on the
 * main-looper handler. A pause is only counted after a 100 ms delay, so switching between
 * activities never sees the active count reach zero. When it does reach zero the network clients
 * go into background mode, and the next first resume undoes that, starts Pike if needed and
 * re-initialises CloudTV.
 */
package com.dianping.horaitv.horaibase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import com.dianping.apache.http.NameValuePair
import com.dianping.apache.http.message.BasicNameValuePair
import com.dianping.dataservice.mapi.MApiServiceConfig
import com.dianping.dataservice.mapi.MApiServiceProvider
import com.dianping.dataservice.mapi.impl.DefaultMApiService
import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.horaibase.utils.DebugManager
import com.dianping.horaitv.horaibase.utils.appChannel
import com.dianping.horaitv.horaibase.utils.imei
import com.dianping.horaitv.horaibase.utils.isDebug
import com.dianping.horaitv.horaibase.utils.isEnvDebug
import com.dianping.horaitv.horaibase.utils.mapiService
import com.dianping.horaitv.horaibase.utils.mapiUserAgent
import com.dianping.horaitv.horaibase.utils.SchemaHelper
import com.dianping.horaitv.utils.errorLog
import com.dianping.horaitv.utils.LX
import com.dianping.horaitv.utils.TVNovaLogUtil
import com.dianping.networklog.Logan
import com.dianping.networklog.LoganEnvironment
import com.dianping.nvnetwork.NVGlobal
import com.dianping.sdk.pike.PikeClient
import com.dianping.sdk.pike.PikeConfig
import com.dianping.sdk.pike.PikeGlobal
import com.dianping.sdk.pike.auth.AuthenticationListener
import com.dianping.sdk.pike.message.MessageReceiver
import com.dianping.sdk.pike.message.PikeRecvMessage
import com.dianping.sharkpush.SharkPush
import com.dianping.sharkpush.SharkPushRequest
import com.dianping.util.Log
import com.meituan.android.common.statistics.Interface.AbsEnvironment
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks
import com.meituan.android.singleton.RetrofitCallFactorySingleton
import com.sankuai.meituan.kernel.net.impl.INetFactoryImpl
import org.json.JSONObject
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

open class BaseApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks  {

    companion object {
        var instance: BaseApplication? = null
        /**
         * Lowers the counters on the main thread. Message 2 defers the real decrement to message
         * 3, 100 ms later, so a following resume wins the race: A pauses with activeCounter 1, B
         * resumes within 100 ms (2), then message 3 lowers it to 1 and onApplicationPause is not
         * called.
         */
        class LifeCycleHandler(looper: Looper): Handler(looper) {
            // 1: activity destroyed, 2: activity paused, 3: delayed pause check
            override fun handleMessage(msg: Message) {
                if (msg != null && msg.what == 1) {
                    // A destroy lowers the live count, and reaching zero calls onApplicationStop.
                    liveCounter--
                    if (liveCounter == 0) {
                        BaseApplication.instance()?.onApplicationStop()
                    }
                } else if (msg != null && msg.what == 2){
                    sendEmptyMessageDelayed(3, 100)
                } else if (msg != null && msg.what == 3) {
                    activeCounter--
                    if (activeCounter == 0) {
                        BaseApplication.instance()?.onApplicationPause()
                    }
                }
            }
        }
        /**
         * Changed only from lifecycle callbacks and the main-looper handler, so reads and writes
         * stay on the main thread.
         */
        var liveCounter = 0
        var activeCounter = 0

        /**
         * Throws until the constructor has run; after that the result is non-null despite the
         * nullable type.
         */
        fun instance(): BaseApplication? {
            if (instance == null) {
                throw IllegalStateException("Application has not been created")
            }
            return instance
        }
    }
    /**
     * Set at construction, before onCreate, so code reached from onCreate can already call
     * instance().
     */
    init {
        instance = this
    }
    val APP_ID = 154
    /**
     * Subclasses may override this id; it is what NVGlobal.init and PikeGlobal.init receive.
     */
    open val myAppId: Int get() = APP_ID
    /**
     * Writable only inside this class and passed unchanged to NVGlobal.init.
     */
    var WNS_ID: Int = 0
        private set
    private var MAP_ID: String? = null
    /**
     * Bound to the main looper so decrements run in order with the lifecycle callbacks.
     */
    val handler = LifeCycleHandler(Looper.getMainLooper())
    /**
     * Asset name and exact character count that getMappingId expects.
     */
    private val MAGIC_FILE_NAME = "magic"
    private val MAGIC_FILE_LEN = 32
    /**
     * Non-null once initPike has run; onApplicationResume checks it to avoid a second client.
     */
    private var pikeClient: PikeClient? = null

    override fun onCreate() {
        super.onCreate()

        // Non-debuggable builds set the level to Int.MAX_VALUE, which no log level reaches, so all
        // Log output is suppressed.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Log.LEVEL = android.util.Log.VERBOSE
        } else {
            Log.LEVEL = Int.MAX_VALUE
        }

        // Network comes first, and it includes starting the Pike client before any activity
        // exists.
        initNetwork()
        initLifeCycleCallbacks()
        initLX()

        if (isEnvDebug()) {
            Statistics.enableDebug()
            DebugManager.restoreDebugEnv(applicationContext)
        }
        // Keeps SharkPush and Statistics on the current UUID whenever it changes.
        UUidManager.addUuidChangeListener(object : UUidManager.UuidChangeListener{
            override fun onChange(uuid: String) {
                SharkPush.updateUnionid(uuid)
                Statistics.setUUID(UUidManager.getUUid())
            }
        })
        // Replaces any earlier handler without chaining to it: logs the cause and message, blocks
        // the crashing thread 1.5 s, then ends the process with status 1.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val cause = e.cause.toString()
            val message = e.message
            errorLog(BaseApplication::class.java, "exception handler", "[case]: $cause\n" +
                    ", [message]: $message", true)
            Thread.sleep(1500)
            System.exit(1)
        }
        Log.d("app oncreate")
    }

    private fun initLX() {
        val pi = packageManager.getPackageInfo(packageName, 0)
        // Longitude, latitude and lch are reported empty; the channel falls back to an empty
        // string when appChannel() returns null.
        Statistics.initStatistics(this, object : AbsEnvironment(){
            override fun getAPP(): String? = pi.versionName

            override fun getUUID(): String? = UUidManager.getUUid()

            override fun getLng(): String = ""

            override fun getLat(): String ="";

            override fun getCh(): String = this@BaseApplication.appChannel() ?: ""

            override fun getLch(): String = ""
        })
        // Tags every event with is_test 1 in a debug environment, otherwise 0.
        Statistics.updateDefaultEnvironment("is_test", if (isEnvDebug()) "1" else "0")
        Statistics.setDefaultChannelName("order_b")
        Statistics.setUUID(UUidManager.getUUid())


        // Statistics keeps its own lifecycle callbacks, registered apart from this class's.
        registerActivityLifecycleCallbacks(StatisticsActivityLifecycleCallbacks())
        LX.pv("c_order_b_9vqnv5zt")
    }

    fun initNetwork() {
        // The unionid callback reads the UUID on each call, so later UUID changes reach NVGlobal.
        NVGlobal.init(this, myAppId, WNS_ID, appChannel(), object : NVGlobal.UnionidCallback{
            override fun unionid(): String? {
                return UUidManager.getUUid()
            }
        })
        initMapiService()
        initSharkPush()
        initPike()
    }

    /**
     * Called from initNetwork in onCreate and again from onApplicationResume while pikeClient is
     * null. Uses the beta environment in debug builds; auth results are only logged, and each
     * received message is decoded as UTF-8 and handed to CloudTVManager.
     */
    private fun initPike() {
        PikeGlobal.init(this, myAppId, object : PikeGlobal.UnionidCallback{
            override fun unionid(): String {
                return UUidManager.getUUid()
            }
        })
        PikeGlobal.setBeta(isDebug())
        val context = this
        val pikeClient = PikeClient.newClient(context, PikeConfig.Builder().bzId("queueOrder").build())
        // Stored before start so a later resume sees a client already exists.
        this.pikeClient = pikeClient
        pikeClient.setAuthenticationListener(object : AuthenticationListener{
            override fun onAuthSuccess(info: MutableMap<String, String>?) {
                Log.d("pike", "queueOrder - onAuthSuccess")
            }

            override fun onAuthFailure(errorCode: Int, errorMessage: String?) {
                Log.d("pike", "queueOrder - onAuthFailure")
            }

        })
        pikeClient.setMessageReceiver(object : MessageReceiver{
            override fun onMessageReceived(message: MutableList<PikeRecvMessage>) {
                Log.d("pike", "queueOrder - receive message: ${message.size}")
                message.forEach {
                    val messageBody = String(it.message, Charsets.UTF_8)
                    CloudTVManager.dispatchPikeMessage(messageBody)
                }
            }

        })
        // Started after both listeners are attached so no early message or auth result is missed.
        pikeClient.start()
    }

    /**
     * Handles the "sendLogan" push: a JSON payload with a non-empty logTime uploads the Logan logs
     * for that single time. Missing or empty logTime does nothing, and any parse failure is caught
     * and printed.
     */
    fun initSharkPush() {
        SharkPush.init()
        SharkPush.registerPush("sendLogan", false, true, object : SharkPushRequest.PushCallback {
            override fun onReceive(cmd: String?, resp: ByteArray?) {
                try {
                    if (resp != null) {
                        val jsonStr = String(resp, Charset.forName("utf-8"))
                        val jsonObj = JSONObject(jsonStr)
                        if (jsonObj.has("logTime")) {
                            val logtimeStr = jsonObj.getString("logTime") ?: ""
                            if (!TextUtils.isEmpty(logtimeStr)) {
                                val logtimes = Array(1) { logtimeStr }
                                // The upload key is shop id and current millis, e.g. shop 42 gives
                                // "42_" followed by the millisecond count.
                                val fileKey = "${TVConfigManager.getInstance().getShopId()}_${System.currentTimeMillis()}"
                                val environment = LoganEnvironment().apply {
                                    setUnionid(UUidManager.getUUid())
                                    setUserid(TVConfigManager.getInstance().getShopId())
                                }
                                TVNovaLogUtil.e(SharkPush::class.java, "SharkPush", "Logan uniqueid: $fileKey")
                                Logan.s(logtimes, fileKey, environment)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(cmd: String?, code: Int, msg: String?) {
                // The log tag is the command joined directly with the error code.
                android.util.Log.e("$cmd$code", msg ?: "")
            }

        })
    }

    /**
     * Runs on every first resume, so the Retrofit factory and CloudTV are initialised again after
     * each return to foreground.
     */
    fun registerCloudTV() {
        val self = this
        RetrofitCallFactorySingleton.init(BaseApplication.instance, INetFactoryImpl(), null)
        CloudTVManager.initCloudTV(self)
    }

    fun initMapiService() {
        val self = this
        MApiServiceConfig.config(object : MApiServiceProvider() {
            // Headers are rebuilt on each request, so shop id, login type and token follow the
            // current shop; the three shop headers are only sent when shop info exists.
            override fun defaultHeaders(): MutableList<NameValuePair> {
                val headers = mutableListOf<NameValuePair>()
                headers.add(BasicNameValuePair("User-Agent", mapiUserAgent()))
                headers.add(BasicNameValuePair("pragma-os", mapiUserAgent()))
                headers.add(BasicNameValuePair("pragma-device", imei()))
                headers.add(BasicNameValuePair("pragma-uuid", UUidManager.getUUid()))

                if (TVConfigManager.getInstance().getShopInfo() != null) {
                    headers.add(BasicNameValuePair("pragma-shopid", TVConfigManager.getInstance().getShopId()))
                    headers.add(BasicNameValuePair("pragma-logintype", TVConfigManager.getInstance().getShopInfo().loginType.toString()))
                    headers.add(BasicNameValuePair("pragma-token", TVConfigManager.getInstance().getShopInfo().token))
                }

                headers.add(BasicNameValuePair("Content-Type",  "application/x-www-form-urlencoded"))
                return headers
            }

            override fun token(): String {
                return TVConfigManager.getInstance().getShopInfo().token
            }

            override fun newToken(): String {
                // An empty string is returned whenever a new token is requested.
                return ""
            }

            override fun unionid(): String? {
                return UUidManager.getUUid()
            }
        })
        // Registered with HoraiServiceManager; onApplicationResume and onApplicationPause cast
        // mapiService() back to DefaultMApiService, so it must stay this type.
        val service = object : DefaultMApiService(self) {

        }
        HoraiServiceManager.initMapiService(service)
    }

    /**
     * Returns the asset's text only when a single read yields exactly 32 characters; a shorter
     * read or an IOException gives "read-map-id-failed".
     */
    private fun getMappingId(context: Context) : String {
        try {
            val inputStream = context.assets.open(MAGIC_FILE_NAME)
            val reader = InputStreamReader(inputStream)
            val buffer = CharArray(MAGIC_FILE_LEN)
            val readLen = reader.read(buffer)
            if (MAGIC_FILE_LEN == readLen) {
                return String(buffer)
            } else {
                return  "read-map-id-failed"
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return  "read-map-id-failed"
    }

    fun initLifeCycleCallbacks(){
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Not counted here; the decrement happens after the handler's 100 ms delay.
     */
    override fun onActivityPaused(activity: Activity) {
        handler.sendEmptyMessage(2)
    }

    /**
     * The step from 0 to 1 marks the return to foreground. Afterwards the activity's intent data
     * string, or its class name when there is none, is recorded as the shown schema.
     */
    override fun onActivityResumed(activity: Activity) {
        activeCounter++
        if (activeCounter == 1) {
            onApplicationResume()
        }

        val urlString = activity?.intent?.dataString ?: activity!!.javaClass.name
        SchemaHelper.putUrlSchemaOnShow(urlString)
    }

    /**
     * Statistics events follow start and stop, separate from the pause/resume counting.
     */
    override fun onActivityStarted(activity: Activity) {
        Statistics.startEvent(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Decremented on the handler rather than here, so destroy and delayed pause messages are
        // handled in posting order.
        handler.sendEmptyMessage(1)
    }

    override fun onActivityStopped(activity: Activity) {
        Statistics.quitEvent(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The first created activity marks application start; later ones only raise the count.
        liveCounter++
        if (liveCounter == 1) {
            onApplicationStart()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Empty hook and not open, unlike onApplicationStop.
     */
    fun onApplicationStart() {
    }

    open fun onApplicationStop() {
    }

    /**
     * Runs on every return to foreground, including the first resume. A Pike client is created and
     * started only if none exists yet; CloudTV is re-initialised on each call.
     */
    fun onApplicationResume() {
        // Both the NV layer and the MApi service leave background mode together, mirroring
        // onApplicationPause.
        NVGlobal.setBackgroundMode(false)
        (mapiService() as DefaultMApiService).setBackgroundMode(false)

        if (pikeClient == null) {
            initPike()
        }
        registerCloudTV()
    }

    /**
     * Reached only after the 100 ms delayed check finds no resumed activity, and puts both network
     * layers into background mode.
     */
    fun onApplicationPause() {
        NVGlobal.setBackgroundMode(true)
        (mapiService() as DefaultMApiService).setBackgroundMode(true)
    }
}
