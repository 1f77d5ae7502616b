/*
 * Supplies one lazily built monitor service for reporting API metrics, set up with the application
 * and app id that NetAnalyseInfoSingleton holds when getInstance is first called. getUnionid reads
 * the UUID from that info and keeps it once it is non-empty, so later calls skip the lookup.
 */
package com.sankuai.meituan.kernel.net.report;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

public class ApiMonitorService extends BaseMonitorService {
    public static ApiMonitorService getInstance() {
        return SingletonHolder.instance;
    }
    private static final int meituanAppId = 10;
    private String uuid;

    private ApiMonitorService(Context context, int appId) {
        super(context, appId);
    }

    private static class SingletonHolder {
        private static ApiMonitorService instance = createInstance();

        private static ApiMonitorService createInstance() {
            // Stays -1 when no analyse info exists at first use, and because the instance is built
            // only once, a later registration does not change its app id.
            int appid = -1;
            if (NetAnalyseInfoSingleton.getInstance() != null) {
                appid = NetAnalyseInfoSingleton.getInstance().appId();
            }
            return new ApiMonitorService(NetAnalyseInfoSingleton.getApplication(), appid);
        }
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(uuid) && NetAnalyseInfoSingleton.getInstance() != null) {
            uuid = NetAnalyseInfoSingleton.getInstance().UUID();
        }
        if (TextUtils.isEmpty(uuid)) return "";
        return uuid;
    }
}
