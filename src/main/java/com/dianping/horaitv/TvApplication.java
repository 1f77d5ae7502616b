/*
 * Sets up the application at startup, but only in the main process: it records the singleton,
 * starts Flutter, configures code logging and screen auto-sizing, opens a greenDAO session, starts
 * Horn remote configuration and metrics, and initialises the local connection manager. The Horn
 * callback matches device-model rules and stores the results in shared preferences and
 * TVConfigManager, where other code reads them later. The static instance and daoSession are
 * shared state. Both stay null in secondary processes and before onCreate runs, so instance()
 * throws there and getDaoSession returns null. Memory-trim notices are forwarded to EventBus
 * subscribers as TrimMemoryEvent.
 */
package com.dianping.horaitv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.locallan.HoraiConnectManager;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.db.DaoMaster;
import com.dianping.horaitv.db.DaoSession;
import com.dianping.horaitv.event.TrimMemoryEvent;
import com.dianping.horaitv.horaibase.BaseApplication;
import com.dianping.horaitv.horaibase.UUidManager;
import com.dianping.horaitv.model.TVHornBanFlutterModel;
import com.dianping.horaitv.model.TVHornConfig;
import com.dianping.horaitv.model.TVHornModel;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.DebugLogUtilsKt;
import com.dianping.horaitv.utils.Environment;
import com.dianping.horaitv.utils.GsonUtil;
import com.dianping.horaitv.utils.MetricsEnvironment;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.sharkpush.SharkPushServiceMgr;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.meituan.android.common.horn.extra.uuid.UUIDServiceMgr;

import io.flutter.facade.Flutter;

import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.json.JSONException;
import org.json.JSONObject;

public class TvApplication extends BaseApplication {
    /**
     * Set in onCreate only for the main process; volatile so other threads see the assignment once
     * it is made.
     */
    public static volatile TvApplication instance;

    public static DaoSession daoSession;

    /**
     * Fails fast with IllegalStateException instead of returning null when onCreate has not run
     * yet or skipped setup in a non-main process.
     */
    public static TvApplication instance() {
        if (instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    /**
     * Posts the trim level to EventBus after the framework handling so subscribers can free
     * memory; unlike the setup in onCreate, this happens in every process.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DebugLogUtilsKt.debugLog(TvApplication.class, "onTrimMemory", "{onTrimMemory}， [level]: "  + level);
        EventBus.getDefault().post(new TrimMemoryEvent(level));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes stop here, so none of the setup below runs in them and instance is
        // never assigned.
        if (!CommonUtils.isMainProcess(getApplicationContext())) {
            return;
        }

        // Assigned before initHorn, which passes instance to Horn.init and to SpUtil inside its
        // callback.
        instance = this;
        Flutter.startInitialization(this);
        initLog();

        TVNovaLogUtil.e(TvApplication.class, "TvApplication onCreate");

        // Logs a debug line before and after AutoSize adapts each target, and turns on AutoSize
        // logging.
        AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                LogUtils.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {
                LogUtils.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
            }
        }).setLog(true);

        initGreenDao();

        initHorn();

        MetricsEnvironment.initMetricX(getApplicationContext());

        // Registered before HoraiConnectManager.init so that later UUID changes are pushed to the
        // connection manager; init itself is seeded with the UUID current at startup.
        UUidManager.INSTANCE.addUuidChangeListener(uuid -> {
            HoraiConnectManager.getInstance().setPosUuid(uuid);
        });

        HoraiConnectManager.getInstance().init(this,UUidManager.INSTANCE.getUUid(), Environment.versionCode());
    }


    private void initGreenDao() {
        Database db = new DaoMaster.DevOpenHelper(this, "medias-db").getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Each provider method reads its values at call time, so shop and UUID changes made after
     * startup show up in later log entries.
     */
    private void initLog() {
        NovaCodeLog.init(getApplicationContext(), new IExtraLogInfo() {
            @Override
            public String getAppId() {
                return String.valueOf(getMyAppId());
            }

            @Override
            public String getUnionId() {
                return UUidManager.INSTANCE.getUUid();
            }

            @Override
            public JSONObject getOptionalData() {
                // If putting a value or reading package info fails, the exception is printed and
                // the object is returned holding only the fields added before the failure.
                JSONObject data = new JSONObject();
                try {
                    data.put("mapId", "");
                    data.put("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    data.put("dpid", "");
                    data.put("shopId", TVConfigManager.getInstance().getShopId());
                    data.put("shopName", TVConfigManager.getInstance().getShopInfo().shopName);
                    data.put("tvuuid", UUidManager.INSTANCE.getUUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return data;
            }
        });
    }

    /**
     * Starts Horn with UUID and push services from their managers, then registers a callback for
     * horai_tv_config that applies the rules to this device.
     */
    private void initHorn() {
        Horn.init(instance, new HornConfiguration() {
            @Override
            public IUUIDService uuidService() {
                return UUIDServiceMgr.get().service();
            }

            @Override
            public ISharkPushService sharkPushService() {
                return SharkPushServiceMgr.get().service();
            }
        });

        Horn.register("horai_tv_config", (flag, json) -> {

            Log.d("horai_tv_config", json);

            // json
            //{
            //    "configRules":[
            //    {
            //        "model":"Unknown_HDMI",
            //            "videoType":"1",
            //            "viewBg":"pic"
            //    },
            //    {
            //        "model":"TCL TV",
            //            "videoType":"1"
            //    }
            //  ],
            //"banFlutterRules":[],
            //"banFlutterShopList":[]
            //}

            if (TextUtils.isEmpty(json)) {
                // An empty or null payload returns early, leaving previously stored preferences
                // and TVConfigManager flags unchanged.
                return;
            } else {
                try {
                    // Any parse error or null list below lands in the catch, which also skips the
                    // remaining steps, including the ban-Flutter update.
                    TVHornConfig config = GsonUtil.GsonToBean(json, TVHornConfig.class);
                    List<TVHornModel> tvHornModels = config.getConfigRules();
                    // Only the first rule whose model equals Build.MODEL ignoring case is applied;
                    // with no match, texturePlayer and customViewBg keep their earlier values.
                    // With the sample payload and Build.MODEL "tcl tv", the second rule matches,
                    // so texturePlayer becomes true and customViewBg stays as it was because
                    // viewBg is absent.
                    for (TVHornModel model : tvHornModels) {
                        if (TextUtils.equals(
                                model.getModel().toLowerCase(),
                                android.os.Build.MODEL.toLowerCase())) {
                            // Stores true only for videoType "1"; any other value, including null,
                            // stores false.
                            boolean isTvxNeeded = "1".equals(model.getVideoType());
                            SpUtil.putBoolean(instance, "texturePlayer", isTvxNeeded);
                            if (!TextUtils.isEmpty(model.getViewBg())) {
                                SpUtil.putString(instance, "customViewBg", model.getViewBg());
                            }
                            break;
                        }
                    }
                    TVConfigManager.getInstance().setBanFlutterShopList(config.getBanFlutterShopList());
                    List<TVHornBanFlutterModel> banFlutterRules = config.getBanFlutterRules();
                    // A matching rule sets banFlutter to true and returns; otherwise the flag is
                    // reset to false, so an empty list, as in the sample, clears an earlier ban.
                    for (TVHornBanFlutterModel model : banFlutterRules) {
                        if (TextUtils.equals(
                                model.getModel().toLowerCase(),
                                android.os.Build.MODEL.toLowerCase())) {
                            TVConfigManager.getInstance().setBanFlutter(true);
                            return;
                        }
                    }
                    TVConfigManager.getInstance().setBanFlutter(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fixed application id, reported as a string through initLog's getAppId.
     */
    @Override
    public int getMyAppId() {
        return 154;
    }

}
