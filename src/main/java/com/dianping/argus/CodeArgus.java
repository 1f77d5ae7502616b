/*
 * Static entry point for logging: each call checks its tag and message, trims the message and
 * hands it, with generated custom parameters, to the shared DatabaseLogger. Until init finishes,
 * valid calls are parked in a bounded static cache and later replayed through the same public
 * methods. The enable flag and three upload limits live in SharedPreferences. They are loaded into
 * LogConfigrator before the DatabaseLogger is built, and written back whenever setEnable or
 * configChanged changes them.
 */
package com.dianping.argus;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.IConfigureChangeListener;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.util.AppUtils;
import com.dianping.argus.util.CustomInfoGenetator;
import com.dianping.argus.util.DebugLog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 该主类提供采集信息日志、错误日志和统计数据的接口，如这里的
 *
 * - {@link #i(String, String)} 信息日志
 * <p/>
 * - {@link #e(String, String)} 错误日志
 * <p/>
 * - {@link #e(String, String, String)} 携带图片的错误日志
 * <p/>
 * - {@link #s(String, String)} 统计数据
 * 它的底层主要委托给 {@link DatabaseLogger} 来进行实现。
 */
public class CodeArgus implements IConfigureChangeListener {

    /**
     * Assigned only inside init, so isCodeEnable, setEnable, clear and every logging path past the
     * init check need init to have run first.
     */
    private static CodeArgus codeArgus;
    /**
     * Set in init; until then it stays false, so an empty tag before init is dropped silently
     * instead of thrown.
     */
    private static boolean isDebug;
    /**
     * Lets only the first init call build the instance, while mInitOK turns true only after
     * construction and the forced upload; checkEnvAndParams reads mInitOK to choose between
     * logging now and caching.
     */
    private static AtomicBoolean mInitOnce = new AtomicBoolean(false);
    private static AtomicBoolean mInitOK = new AtomicBoolean(false);
    private static final String TAG = "CodeArgus";

    protected DatabaseLogger databaseLogger;
    protected Context mContext;
    protected ILogEnvProvider extraLogInfo;

    private SharedPreferences configPreferences;
    private boolean codeEnable = true;
    private CustomInfoGenetator customInfoGenetator;

    /**
     * Holds at most 30 calls made before init; every access goes through the CodeArgus class lock
     * in addCache and flushCache.
     */
    static List<CacheModel> cacheModelList = new LinkedList<>();

    private CodeArgus(Context context, ILogEnvProvider extraInfo) {
        mContext = context.getApplicationContext();
        extraLogInfo = extraInfo;
        customInfoGenetator = new CustomInfoGenetator(mContext, getExtraLogInfo());
        configPreferences = mContext.getSharedPreferences("znct_argus_configure", Context.MODE_PRIVATE);
        // Runs before DatabaseLogger.getInstance so LogConfigrator already holds the persisted
        // limits before any logger work starts.
        configure();
        // getInstance keeps the generator from its first call, so a later argument is ignored.
        databaseLogger = DatabaseLogger.getInstance(customInfoGenetator);
        databaseLogger.setConfigureChangeListener(this);
        // The reporter is read through `getExtraLogInfo`, so a null `extraInfo` falls back to the
        // default provider.
        databaseLogger.setDataReporter(getExtraLogInfo().getDataReporter());
    }

    public static void init(Context context, ILogEnvProvider extraInfo) {
        // Later calls do nothing, including with a different context or provider.
        if (mInitOnce.compareAndSet(false, true)) {
            isDebug = AppUtils.isDebug(context);
            codeArgus = new CodeArgus(context, extraInfo);
            // Starts an upload of whatever is already stored, plus a resend of recorded failures,
            // before any new log is accepted.
            codeArgus.databaseLogger.forceUpload();
            // Set before flushCache so replayed calls pass the init check instead of being cached
            // again; a call that caches between these two steps is sent either by this flush or by
            // the re-check in addCache.
            mInitOK.set(true);
            flushCache();
        }
    }

    /**
     * 信息日志记录
     *
     * @param tag  这个日志的分类
     * @param info 日志的详细信息
     */
    public static void i(String tag, JSONObject info) {
        // A null JSONObject becomes a null message, which checkEnvAndParams rejects.
        i(tag, info == null ? null : info.toString());
    }

    public static void i(String tag, String info) {
        if (!checkEnvAndParams("info", tag, info)) {
            return;
        }
        // Info messages go on as given, without the length cut that filterMsg applies to error and
        // statistics messages.
        codeArgus.databaseLogger.newLog("info", tag, info, codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
    }

    /**
     * 错误日志，会收集到服务器上面进行集中的分析
     *
     * @param tag  tag 错误日志的分类标识
     * @param info info 现场的详情信息
     **/
    public static void e(String tag, JSONObject info) {
        e(tag, info == null ? null : info.toString());
    }

    public static void e(String tag, String info) {
        if (!checkEnvAndParams("error", tag, info)) {
            return;
        }
        codeArgus.databaseLogger.newLog("error", tag, filterMsg(info), codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
    }

    public static void e(String tag, JSONObject info, String imagePath) {
        e(tag, info == null ? null : info.toString(), imagePath);
    }

    public static void e(String tag, String info, String imagePath) {
        if (!checkEnvAndParams("error", tag, info, imagePath)) {
            return;
        }
        // A missing image, or one whose name lacks the .jpg suffix, drops the whole entry, message
        // included; a call cached before init skips this check and meets it on replay.
        File file = new File(imagePath);
        if (!file.exists() || !file.getName().endsWith(".jpg")) {
            return;
        }

        codeArgus.databaseLogger.newLog("error", tag, filterMsg(info), imagePath, codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
    }

    public static void s(String tag, String statisticsJson) {

        if (!checkEnvAndParams("statistics", tag, statisticsJson)) {
            return;
        }

        codeArgus.databaseLogger.newLog("statistics", tag, filterMsg(statisticsJson), codeArgus.customInfoGenetator.getCustomParamsForStatisticLog());

    }

    private static boolean checkEnvAndParams(String level, String tag, String msg) {
        // The empty image path stored in the cache entry is what reportCache reads as "no image".
        return checkEnvAndParams(level, tag, msg, "");
    }

    /**
     * Checks run in order: tag, message, init state, enable flag; returns true only when the call
     * may be logged now. Only a call with a tag and message that arrives before init is cached,
     * and every other rejection is dropped.
     */
    private static boolean checkEnvAndParams(String level, String tag, String msg, String imagePath) {

        if (TextUtils.isEmpty(tag)) {
            // Throwing only in debug builds surfaces a missing tag during development, while
            // release builds just ignore the call.
            if (isDebug()) {
                throw new IllegalArgumentException("Tag不能为空, 不然你咋知道你咋知道在哪打的点?");
            }
            return false;
        }

        if (TextUtils.isEmpty(msg)) {
            return false;
        }

        if (!mInitOK.get()) {
            DebugLog.e(TAG, "[Warning] Argus used before init.");
            addCache(new CacheModel(level, tag, msg, imagePath));
            return false;
        }

        // Cached calls are not filtered by this flag when cached, but on replay they pass through
        // here again and are dropped if logging is disabled.
        if (!codeArgus.codeEnable) {
            return false;
        }

        return true;
    }

    private static void addCache(CacheModel model) {
        synchronized (CodeArgus.class) {
            // Once 30 entries are queued, further calls are discarded without notice.
            if (cacheModelList.size() < 30) {
                cacheModelList.add(model);
                // Covers a call that read mInitOK as false just before init flushed; nothing else
                // flushes after init, so without this its entry would never be sent.
                if (mInitOK.get()) {
                    flushCache();
                }
            }
        }
    }

    private static void flushCache() {

        synchronized (CodeArgus.class) {
            // Each entry is replayed and then removed through the iterator under the class lock,
            // and because mInitOK is already true the replay logs directly instead of caching.
            Iterator<CacheModel> iterator = cacheModelList.iterator();
            while (iterator.hasNext()) {
                CacheModel cacheModel = iterator.next();
                reportCache(cacheModel);
                iterator.remove();
            }
        }
    }

    private static void reportCache(CacheModel model) {
        // Dispatches on the level string saved by checkEnvAndParams; any other level is dropped.
        if (model.level.equals("error")) {
            if (!TextUtils.isEmpty(model.imagePath)) {
                CodeArgus.e(model.tag, model.message, model.imagePath);
            } else {
                CodeArgus.e(model.tag, model.message);
            }
        } else if (model.level.equals("info")) {
            CodeArgus.i(model.tag, model.message);
        } else if (model.level.equals("statistics")) {
            CodeArgus.s(model.tag, model.message);
        }
    }


    /**
     * Example: a message longer than LogConfigrator.MAX_LENGTH_SINGLE_LOG becomes its first 9995
     * characters plus "...", 9998 in all; shorter ones pass unchanged, and an empty one becomes
     * "".
     */
    private static String filterMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        if (msg.length() > LogConfigrator.MAX_LENGTH_SINGLE_LOG) {
            msg = msg.substring(0, 9995) + "...";
            if (AppUtils.isDebug(codeArgus.getContext())) {
                DebugLog.e("CodeArgus", "Log太长啦, 超过了: 10000, -------->" + msg);
            }
        }

        return msg;
    }

    public Context getContext() {
        return mContext;
    }

    public static boolean isCodeEnable() {
        return codeArgus.codeEnable;
    }

    /**
     * Substitutes the default provider for a null one, so this never returns null.
     */
    public ILogEnvProvider getExtraLogInfo() {
        if (null == extraLogInfo) {
            return ILogEnvProvider.DEFAULT_EXTRAINFO;
        }

        return extraLogInfo;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 清除所有的日志信息
     */
    public static void clear() {
        // Removes stored image files and all rows; init must have run.
        if (codeArgus.databaseLogger != null) {
            codeArgus.databaseLogger.clear();
        }
    }

    /**
     * The flag is saved with the current limits, so configure restores it after a restart.
     */
    public static void setEnable(boolean enable) {
        codeArgus.codeEnable = enable;
        codeArgus.saveConfig();
    }

    /**
     * A missing key falls back to the LogConfigrator default constant, not to the current value,
     * so a partial update resets the keys it leaves out; the result is then persisted.
     */
    @Override
    public void configChanged(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        LogConfigrator.setMaxInfoLog(jsonObject.optInt("infoReportLimit", LogConfigrator.MAX_INFOLOG_BEFORE_UPLOAD));
        LogConfigrator.setMaxStatisticLog(jsonObject.optInt("statisticReportLimit", LogConfigrator.MAX_STATISTICLOG_BEFORE_UPLOAD));
        LogConfigrator.setStatisticUploadInterval(jsonObject.optInt("statisticReportInterval", LogConfigrator.STATISTIC_UPLOAD_INTERVAL));

        saveConfig();
    }

    /**
     * 持久化监控的相关配置
     */
    protected void saveConfig() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        configPreferences.edit().putBoolean("enable", codeEnable)
                .putInt("infoReportLimit", LogConfigrator.getMaxInfoLog())
                .putInt("statisticReportLimit", LogConfigrator.getMaxStatisticLog())
                .putInt("statisticReportInterval", LogConfigrator.getStatisticUploadInterval())
                .apply();
    }

    protected void configure() {
        // On first run, or for a key never saved, logging is enabled with LogConfigrator's
        // built-in limits.
        codeEnable = configPreferences.getBoolean("enable", true);
        LogConfigrator.setMaxInfoLog(configPreferences.getInt("infoReportLimit", LogConfigrator.MAX_INFOLOG_BEFORE_UPLOAD));
        LogConfigrator.setMaxStatisticLog(configPreferences.getInt("statisticReportLimit", LogConfigrator.MAX_STATISTICLOG_BEFORE_UPLOAD));
        LogConfigrator.setStatisticUploadInterval(configPreferences.getInt("statisticReportInterval", LogConfigrator.STATISTIC_UPLOAD_INTERVAL));
    }


    /**
     * One call rejected before init, holding exactly the arguments needed to replay it through the
     * matching public method.
     */
    private static class CacheModel {
        public String imagePath;
        public String level;
        public String message;
        public String tag;

        public CacheModel(String level, String tag, String message, String imagePath) {
            this.imagePath = imagePath;
            this.level = level;
            this.message = message;
            this.tag = tag;
        }
    }
}
