/*
 * Holds the process-wide network SDK settings in one lazily created instance and fills them in
 * three stages: initSDK picks defaults from the app id, applies the cached Horn config named by
 * HORN_NAME, and then registers a Horn callback that reapplies fresh config whenever it changes.
 * readHornConfig is the one path that turns config JSON into fields; a key missing from the JSON
 * keeps the field's current value, except the force-sign blacklist and LFP rule map, which are
 * rebuilt on every read. initSDK also links the Yoda hooks back to this object's environment and
 * to the provider's fingerprint, and a second Horn key toggles Yoda. Other code reads the settings
 * through getters, and callers may override any of them through setters.
 */
package com.dianping.dataservice.mapi.utils;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.util.Log;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.risk.mapi.MTRisk;
import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapiConfig {

    public static final String YODA_VERSION_HEADER = "yodaVersion";
    public static final String YODA_READY_HEADER = "yodaReady";

    public static final String YODA_NOT_SUPPORT_TAG = "x-mapi-yoda-clear";

    /**
     * Environment codes. ONLINE's value 1 is also what getAppId returns for the DP_PACKAGE_NAME
     * app, and yodaEnv starts at 1.
     */
    public static final int ONLINE = 1;
    public static final int ONLINE_TEST = 2;
    public static final int OFFLINE_TEST = 3;
    public static final int OFFLINE_PPE = 4;
    public static final int OFFLINE_VERIFY_INF_TEST = 5;

    /**
     * Values for lfpShrinkMode, selecting which of the two limits below applies to LFP data; the
     * default mode is by array size.
     */
    public static final int LFP_SHRINK_MODE_LENGTH = 0;
    public static final int LFP_SHRINK_MODE_ARRAY_SIZE = 1;

    private Context context;

    //sdk初始化
    private volatile boolean sdkInited = false;

    //是否开启Yoda
    private boolean enableYoda = true;

    //yoda环境
    private int yodaEnv = 1;

    //区分debug版和release版
    private static boolean isDebug = false;

    //生产环境包名
    private static final String DP_PACKAGE_NAME = "com.dianping.v1";

    //生产环境包名
    private static final String MT_PACKAGE_NAME = "com.sankuai.meituan";

    /**
     * Horn key whose cached value is read at init and which is also registered for live updates.
     */
    private static final String HORN_NAME = "mapi_sdk_config_v2";

    /**
     * JSON keys read by readHornConfig; a missing key leaves its field unchanged, except the
     * blacklist and rule keys, which reset to empty.
     */
    private static final String HORN_APPEND_LFP_RULE = "append_lfp_path_rule";
    private static final String HORN_ENABLE_ADD_ADDITIONAL_HEADERS = "enable_add_additional_lfp_header";
    private static final String HORN_FORCE_SIGN_BL_KEY = "disable_force_sign_path_set";
    private static final String HORN_ENABLE_FORCE_SIGN_KEY = "enable_force_sign";
    private static final String HORN_ENABLE_RISK_COMPONENT = "enable_risk_component";
    private static final String HORN_ENABLE_SCHEDULER      = "enable_custom_scheduler";
    private static final String HORN_WRAP_SAFE_REQUEST = "wrap_safe_request";
    private static final String HORN_LFP_SHRINK_MAX_LENGTH = "lfp_shrink_max_length";
    private static final String HORN_LFP_SHRINK_MAX_ARRAY_SIZE = "lfp_shrink_max_array_size";
    private static final String HORN_LFP_SHRINK_MODE = "lfp_shrink_mode";

    //是否开启force sign功能
    private boolean enableForceSign = false;

    //不开启force sign黑名单
    private Set<String> forceSignPathBlackList = new HashSet<String>();

    //是否对传递数据进行安全检测
    private boolean wrapSafeRequest = false;

    //是否开启LFP Rule配置
    private boolean enableExtraLfp = false;

    //LFP数据收缩模式
    private int lfpShrinkMode = LFP_SHRINK_MODE_ARRAY_SIZE;

    //LFP最大数据收缩长度
    private int maxShrinkLength = 6000;

    //LFP最大数组长度，超过x就压缩
    private int maxShrinkArraySize = 10;

    //lfp rules map
    private HashMap<String, String[]> lfpRulesMap = new HashMap<>();

    /**
     * Raw JSON text of the last parsed LFP rules, used only by logStatus; it is empty when the
     * config has no rule array.
     */
    private String lfpRulesString = "";

    /**
     * Read through isRiskComponentEnabled, which also requires MTRisk to report the MAPI network
     * as available.
     */
    private boolean enableRiskComponent = true;

    /**
     * initSDK sets this to the debug flag, and the Horn key may then override it.
     */
    private boolean enableCustomScheduler = false;

    /**
     * Private so that get() is the only way to obtain an instance.
     */
    private MapiConfig() {
    }

    /**
     * Returns the single instance that InstanceHolder creates on first use; JVM class
     * initialisation runs that creation once, even when several threads call get() concurrently.
     */
    public static MapiConfig get() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 调试模式为 true，线上版本为 false
     *
     * @return true 调试模式， false 为线上版本
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * initSDK also calls this and overwrites any earlier value with its Log.LEVEL check.
     */
    public static void setDebuggable(boolean debuggable) {
        isDebug = debuggable;
    }

    public void initSDK(Context context) {
        // Only the first call does any work; later calls return without replacing the context or
        // registering the Horn and Yoda hooks again.
        if (sdkInited) {
            return;
        }

        sdkInited = true;

        this.context = context;

        // Any Log.LEVEL below Integer.MAX_VALUE means logging is on, which is treated as debug;
        // this local shadows the static field that setDebuggable then writes.
        boolean isDebug = Log.LEVEL < Integer.MAX_VALUE;

        setDebuggable(isDebug);
        setDisplayRequestLogs(isDebug);
        setDisplaySignCostLogs(isDebug);
        setDisplayLfpResultLog(isDebug);
        setEnableCustomScheduler(isDebug);

        int appId = getAppId(context);
        String packageName = getAppPackageName(context);

        //默认值
        if (appId == 1) {
            // App id 1, the DP_PACKAGE_NAME app, starts with extra LFP headers, force sign and
            // wrapped requests on; every other id, including -1 and 10, starts with them off. Horn
            // config may replace these starting values.
            enableExtraLfp = true;
            enableForceSign = true;
            wrapSafeRequest = true;
        } else {
            enableExtraLfp = false;
            enableForceSign = false;
            wrapSafeRequest = false;
        }

        // The cached config is applied before registering, so settings from earlier config take
        // effect at once, and the defaults above survive only for keys the cache lacks.
        // readHornConfig ignores a null or empty cache.
        String cacheConfig = Horn.accessCache(HORN_NAME);
        readHornConfig(cacheConfig, "cache");

        // Deployment info sent with the registration, for example appid "1" plus the package name;
        // a null context gives an empty package name.
        HashMap<String, String> deployInfo = new HashMap<>();
        deployInfo.put("appid", "" + appId);
        deployInfo.put("apppackagename", packageName);

        Horn.register(HORN_NAME, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                // Disabled or empty pushes are ignored, so the values last applied stay in force.
                if (enable && !TextUtils.isEmpty(result)) {
                    readHornConfig(result, "realtime");
                }
            }
        }, deployInfo);

        // Yoda asks for the environment on demand, so a later setYodaEnv takes effect without
        // registering again.
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                return MapiConfig.this.getYodaEnv();
            }
        });

        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook(){

            @Override
            public String requestfingerPrint() {
                // Every call asks the provider for its dpid; nothing is cached here.
                return MApiServiceConfig.getProvider().dpid(true);
            }
            
        });

        // A separate Horn key that only controls enableYoda, read from the "pop" field with true
        // as the default; a parse failure is caught and leaves the flag unchanged.
        Horn.register("mapi_mtsi", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (enable) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        enableYoda(jsonObject.optBoolean("pop", true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isRiskComponentEnabled() {
        // Both the config flag and MTRisk availability for the MAPI network must hold; context is
        // the one stored by initSDK.
        return enableRiskComponent && MTRisk.isAvailable(context, MTRisk.NETWORK.MAPI);
    }

    public void setEnableRiskComponent(boolean enableRiskComponent) {
        this.enableRiskComponent = enableRiskComponent;
    }

    public boolean isEnableForceSign() {
        return enableForceSign;
    }

    public void setEnableForceSign(boolean enableForceSign) {
        this.enableForceSign = enableForceSign;
    }

    /**
     * Returns the live set. readHornConfig replaces the reference rather than changing the set, so
     * a reference held by a caller goes stale after a config update.
     */
    public Set<String> getForceSignPathBlackList() {
        return forceSignPathBlackList;
    }

    public void setForceSignPathBlackList(Set<String> forceSignPathBlackList) {
        this.forceSignPathBlackList = forceSignPathBlackList;
    }

    public void enableYoda(boolean enable) {
        this.enableYoda = enable;
    }

    public boolean isYodaEnable() {
        return this.enableYoda;
    }

    public int getYodaEnv() {
        return yodaEnv;
    }

    public void setYodaEnv(int yodaEnv) {
        this.yodaEnv = yodaEnv;
    }

    @StyleRes
    public int getYodaStyleId() {
        // Delegates to the provider on every call.
        return MApiServiceConfig.getProvider().yodaStyleId();
    }

    //LFP的附加Header
    public boolean isLfpExtraHeaderEnabled() {
        return this.enableExtraLfp;
    }

    public void enableLfpExtraHeader(boolean enableExtraLfp) {
        this.enableExtraLfp = enableExtraLfp;
    }

    public int getLfpShrinkMode() {
        return this.lfpShrinkMode;
    }

    public void setLfpShrinkMode(int lfpShrinkMode) {
        this.lfpShrinkMode = lfpShrinkMode;
    }

    public int getMaxShrinkLength() {
        return this.maxShrinkLength;
    }

    public void setMaxShrinkLength(int maxShrinkLength) {
        this.maxShrinkLength = maxShrinkLength;
    }

    public int getMaxShrinkArraySize() {
        return maxShrinkArraySize;
    }

    public void setMaxShrinkArraySize(int maxShrinkArraySize) {
        this.maxShrinkArraySize = maxShrinkArraySize;
    }

    /**
     * Keys are request paths and values are the extra query keys for that path, possibly an empty
     * array; like the blacklist, the whole map is replaced on each config read.
     */
    public HashMap<String, String[]> getLfpRulesMap() {
        return this.lfpRulesMap;
    }

    public void setLfpRulesMap(HashMap<String, String[]> lfpRulesMap) {
        this.lfpRulesMap = lfpRulesMap;
    }

    /**
     * Checks in order: a package starting with DP_PACKAGE_NAME gives 1, so "com.dianping.v1.debug"
     * still maps to ONLINE; the exact MT_PACKAGE_NAME gives 10; anything else, including a null
     * context, asks the provider.
     */
    public static int getAppId(Context context) {
        String apppackage = (context == null ? "" : context.getPackageName());
        if (apppackage != null && apppackage.startsWith(DP_PACKAGE_NAME)) {
            return ONLINE;
        } else if (MT_PACKAGE_NAME.equals(apppackage)) {
            return 10;
        } else {
            int appId = MApiServiceConfig.getProvider().appid();
            // A provider value of 0 or 10 becomes -1, so 10 is returned only when the package name
            // is an exact match.
            if (appId == 0 || appId == 10) {
                return -1;
            } else {
                return appId;
            }
        }
    }

    public static String getAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * Logging switches that initSDK sets from the debug flag; ObservableScheduler checks
     * displayRequestLogs before each of its log lines.
     */
    private boolean displayRequestLogs = false;
    private boolean displaySignCostLogs = false;
    private boolean displayLfpResultLog = false;

    public boolean isDisplayRequestLogs() {
        return displayRequestLogs;
    }

    public void setDisplayRequestLogs(boolean displayRequestLogs) {
        this.displayRequestLogs = displayRequestLogs;
    }

    public boolean isDisplaySignCostLogs() {
        return displaySignCostLogs;
    }

    public void setDisplaySignCostLogs(boolean displaySignCostLogs) {
        this.displaySignCostLogs = displaySignCostLogs;
    }

    public boolean isDisplayLfpResultLog() {
        return displayLfpResultLog;
    }

    public void setDisplayLfpResultLog(boolean displayLfpResultLog) {
        this.displayLfpResultLog = displayLfpResultLog;
    }

    public boolean isEnableCustomScheduler() {
        return enableCustomScheduler;
    }

    public void setEnableCustomScheduler(boolean enableCustomScheduler) {
        this.enableCustomScheduler = enableCustomScheduler;
    }

    public boolean isWrapSafeRequest() {
        return wrapSafeRequest;
    }

    public void setWrapSafeRequest(boolean wrapSafeRequest) {
        this.wrapSafeRequest = wrapSafeRequest;
    }

    /**
     * Parses one config payload and assigns each field in turn, using the current value as the
     * fallback; from is only a label ("cache" or "realtime") for the log.
     */
    private void readHornConfig(String config, String from) {
        try {
            // An empty config returns before logStatus, so nothing is logged.
            if (TextUtils.isEmpty(config)) {
                return;
            }
            JSONObject json = new JSONObject(config);

//            ********************************* Sign config **************************************************

            enableForceSign = json.optBoolean(HORN_ENABLE_FORCE_SIGN_KEY, enableForceSign);

            // Built fresh on each read, so a missing or empty array leaves the blacklist empty; if
            // reading any element throws, the whole list is discarded instead of keeping partial
            // entries.
            Set<String> blackList = new HashSet<>();

            try {
                JSONArray array = json.optJSONArray(HORN_FORCE_SIGN_BL_KEY);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        blackList.add(array.getString(i));
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                blackList = new HashSet<>();
            }

            // The reference is replaced rather than the set changed, so a reader holding the old
            // set never sees it half-filled.
            forceSignPathBlackList = blackList;

            wrapSafeRequest = json.optBoolean(HORN_WRAP_SAFE_REQUEST, wrapSafeRequest);

//            ********************************* LFP template config **************************************************

            enableExtraLfp = json.optBoolean(HORN_ENABLE_ADD_ADDITIONAL_HEADERS, enableExtraLfp);

            lfpShrinkMode = json.optInt(HORN_LFP_SHRINK_MODE, lfpShrinkMode);

            maxShrinkLength = json.optInt(HORN_LFP_SHRINK_MAX_LENGTH, maxShrinkLength);

            maxShrinkArraySize = json.optInt(HORN_LFP_SHRINK_MAX_ARRAY_SIZE, maxShrinkArraySize);

            try {
                JSONArray lfpRules = json.optJSONArray(HORN_APPEND_LFP_RULE);
                // A missing rule array yields an empty map and an empty logged string.
                lfpRulesMap = buildAdditionalLfpQueryRuleMap(lfpRules);
                lfpRulesString = lfpRules == null ? "" : lfpRules.toString();
            } catch (Throwable ex) {
                ex.printStackTrace();
                lfpRulesMap = new HashMap<>();
            }

            enableRiskComponent = json.optBoolean(HORN_ENABLE_RISK_COMPONENT, enableRiskComponent);

            enableCustomScheduler = json.optBoolean(HORN_ENABLE_SCHEDULER, enableCustomScheduler);

            // Logged only after every key is parsed; an exception above skips the log, and fields
            // already assigned keep their new values.
            logStatus(from);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the effective settings as one log entry, prefixed with the app id, package name and
     * source label.
     */
    private void logStatus(String from) {
        int appId = getAppId(context);
        String packageName = getAppPackageName(context);
        LogUtils.logd("[" + appId + "/" + packageName + "][" + from + "] MAPI CONFIGS:\n"
                + "ForceSign: " + enableForceSign + "\n"
                + " - ForceSignBlackList: " + set2String(forceSignPathBlackList) + "\n"
                + " - Wrap safe request: " + wrapSafeRequest + "\n"
                + "LFP: " + enableExtraLfp + "\n"
                + " - LFP RULES: " + lfpRulesString + "\n"
                + " - LFP SHRINK MODE: " + lfpShrinkMode + "\n"
                + " - LFP MAX SHRINK LENGTH: " + maxShrinkLength + "\n"
                + " - LFP MAX SHRINK ARRAY: " + maxShrinkArraySize + "\n"
                + "ENABLE RISK COMPONENT: " + enableRiskComponent + "\n"
                + "ENABLE CUSTOM SCHEDULER: " + enableCustomScheduler, true);
    }

    /**
     * Joins entries with a trailing comma in HashSet iteration order, for example {"a","b"} gives
     * "a,b,"; a null or empty set gives "[]".
     */
    private String set2String(Set<String> strings) {
        StringBuilder builder = new StringBuilder();
        if (strings != null && strings.size() > 0) {
            Iterator<String> iterator = strings.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next()).append(",");
            }
        } else {
            builder.append("[]");
        }
        return builder.toString();
    }

    /**
     * Turns rule objects into a path-to-keys map. For example,
     * [{"path":"/a","location_queries":["lat","lng"]},{"path":""}] gives {"/a": ["lat","lng"]},
     * because the second entry has an empty path; any exception yields an empty map.
     */
    private static HashMap<String, String[]> buildAdditionalLfpQueryRuleMap(JSONArray jsonArray) {
        try {
            HashMap<String, String[]> map = new HashMap<>();

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that are not JSON objects are skipped.
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        String path = json.optString("path");
                        if (!TextUtils.isEmpty(path)) {
                            JSONArray keysArray = json.optJSONArray("location_queries");
                            if (keysArray == null || keysArray.length() == 0) {
                                // A path with no query list still gets an entry, with an empty
                                // array.
                                map.put(path, new String[0]);
                            } else {
                                String[] additionalKeys = new String[keysArray.length()];
                                for (int j = 0; j < keysArray.length(); j++) {
                                    additionalKeys[j] = keysArray.optString(j);
                                }
                                // A path that appears twice keeps the later entry's keys.
                                map.put(path, additionalKeys);
                            }
                        }
                    }
                }
            }

            return map;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Lazy holder: INSTANCE is built when get() first touches this class.
     */
    private static final class InstanceHolder {
        private static final MapiConfig INSTANCE = new MapiConfig();
    }
}
