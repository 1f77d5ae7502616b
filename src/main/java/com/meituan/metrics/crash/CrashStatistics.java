/*
 * Catches JVM crashes and either reports them at once or caches them in the local database.
 * start() builds a snare ExceptionHandler whose Reporter routes each captured crash into
 * storeCrash, and registers it with ExceptionHandlerManager; stop() unregisters the same handler.
 * storeCrash turns the log text plus the current Environment into a CrashEntity. isSampled then
 * chooses the path: true sends it through Babel via reportException, false hands it to
 * MetricsCacheManager.
 */
package com.meituan.metrics.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.ExceptionHandlerManager;
import com.meituan.snare.ReportData;
import com.meituan.snare.Reporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * jvm崩溃监控
 */

public class CrashStatistics {

    private static final String TAG = "CrashStatistics";

    private Context mContext;
    /**
     * Null until start() runs; stop() unregisters whatever instance this holds.
     */
    private ExceptionHandler exceptionHandler;

    public CrashStatistics(Context context){
        mContext = context;
    }

    public boolean start(){
        ExceptionHandler.Builder builder = new ExceptionHandler.Builder(
                this.mContext,
                new Reporter() {
                    @Override
                    public void report(ReportData data) {
                        // Crashes captured by the handler keep their own guid and pass no activity
                        // name, so the current activity is recorded; with isSampled false they are
                        // always cached to the DB rather than reported right away.
                        storeCrash(data.getLog(), Metrics.getEnvironment(), null, data.getGuid(), true, false);
                    }
                });
        builder.setName("metrics");
        // The strategy comes from the Metrics app config, so Metrics must be initialised before
        // start() is called.
        builder.setStrategy(Metrics.getInstance().getAppConfig().getReportStrategy());
        exceptionHandler = builder.build();
        ExceptionHandlerManager.register(exceptionHandler);
        return true;
    }

    public boolean stop(){
        ExceptionHandlerManager.unregister(exceptionHandler);
        return true;
    }

    public ExceptionHandler getExceptionHandler(){
        return exceptionHandler;
    }

    public void storeCrash(String crash, Environment environment, String crashActivityName, boolean isAgg, boolean isSampled) {
        // Passing a null guid makes the other overload generate a random UUID for this crash.
        storeCrash(crash, environment, crashActivityName, null, isAgg, isSampled);
    }

    public void storeCrash(String crash, Environment environment, String crashActivityName, String guid, boolean isAgg, boolean isSampled) {
        // Without an environment the crash is dropped: nothing is cached or reported.
        if (environment == null) {
            return;
        }
        CrashEntity crashEntity = new CrashEntity();
        crashEntity.setTs(TimeUtil.currentTimeMillis());
        crashEntity.setLog(crash);
        crashEntity.setGuid(TextUtils.isEmpty(guid) ? UUID.randomUUID().toString() : guid);
        crashEntity.setcVersion(environment.getAppVersion());
        crashEntity.setUuid(environment.getUuid() == null ? "" : environment.getUuid());
        // The recorded name is the lifecycle actions string followed by the activity, for example
        // actions "A>B>" and no given name yields "A>B>" plus currentActivity.
        crashEntity.setCrashActivityName(MetricsActivityLifecycleManager.getActions() + (TextUtils.isEmpty(crashActivityName) ? MetricsActivityLifecycleManager.currentActivity : crashActivityName));
        String apkHash = environment.getApkHash();
        JSONObject option = environment.getExtra();
        // apkHash is added to the extra JSON only when non-empty, and any failure while adding it
        // is ignored so the crash is still stored.
        if (!TextUtils.isEmpty(apkHash)) {
            try {
                option.put("apkHash", apkHash);
            } catch (Throwable e) {

            }
        }
        crashEntity.setOption(option.toString());
        crashEntity.setCh(environment.getCh());
        crashEntity.setCity(environment.getCityId());
        crashEntity.setOs(environment.osVersion);
        crashEntity.setNet(environment.getNet());
        LogUtil.d(TAG, crashEntity.toString());
        // Sampled crashes go straight to Babel, while the rest wait in the DB.
        if (isSampled) {
            reportException(crashEntity);
        } else {
            //缓存 crash 信息到 DB
            MetricsCacheManager.getInstance().addCrashToDb(crashEntity);
        }
    }

    private void reportException(CrashEntity crashEntity) {
        if(crashEntity == null){
            return;
        }
        // The global environment is read again here only for the token; if it is null the crash is
        // silently not reported.
        Environment env = Metrics.getEnvironment();
        if (env == null) {
            return;
        }
        Log.Builder builder = new Log.Builder(crashEntity.getLog());
        builder.tag("catchexception");
        builder.ts(crashEntity.getTs());
        builder.reportChannel("fe_perf_report");

        // Entity fields are copied into the optional map under the report's key names, with option
        // as the already serialised extra JSON.
        Map<String, Object> optional = new HashMap<>();
        optional.put("guid", crashEntity.getGuid());
        optional.put("c_activity_name", crashEntity.getCrashActivityName());
        optional.put("crashVersion", crashEntity.getcVersion());
        optional.put("ch", crashEntity.getCh());
        optional.put("cityid", crashEntity.getCity());
        optional.put("net", crashEntity.getNet());
        optional.put("option", crashEntity.getOption());

        builder.token(env.getToken());

        builder.optional(optional);

        Log logger = builder.build();

        Babel.log(logger);
    }
}
