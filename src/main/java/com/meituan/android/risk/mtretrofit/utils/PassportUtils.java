/*
 * Reads the signed-in user, device uuid and dpid from the account and id SDKs the host app
 * carries, reaching them only through ReflectUtil by class, method and field name. Each getter
 * first replaces a null Context with ReflectUtil.getAppContext and gives up early if none is
 * found. Any exception becomes a risk_*_fail report plus a trace log, so callers get null or an
 * empty value instead of a throw. RiskCommonParamUtils.makeRiskHeader calls getUuid and getDpid
 * from here.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.strategy.GetUUIDManager;

public class PassportUtils {

    /**
     * With no Context at all this returns null. Otherwise ReflectUtil.isDianpingApp picks the
     * path: a host whose package equals DP_PACKAGE_NAME uses the DP account service, and any other
     * host uses the MT user center.
     */
    public static User getPassportUser(Context context, int riskApiEnum) {

        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return null;
            }
        }

        if (ReflectUtil.isDianpingApp(context)) {
            return getDianpingPassportUser(context, riskApiEnum);
        } else {
            return getMeituanPassportUser(context, riskApiEnum);
        }
    }

    /**
     * 美团端拿passport
     * token
     *
     * @param context
     * @return User对象
     */
    private static User getMeituanPassportUser(final Context context, int riskApiEnum) {
        if (context == null) {
            return null;
        }

        User user = null;

        try {
            // Calls the static getInstance(Context) on MT_PASSPORT_NAME, then getUser() on that
            // instance. ReflectUtil returns null for a missing class or method instead of
            // throwing, so in that case the result simply stays null.
            Object userCenter = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.MT_PASSPORT_NAME,
                    ReflectUtil.MT_PASSPORT_GET_INSTANCE_API,
                    new Class[]{Context.class}, new Object[]{context});
            if (userCenter != null) {
                Object userObject = ReflectUtil.invokeObjectMethod(ReflectUtil.MT_PASSPORT_USER_API, userCenter,
                        new Class[0], new Object[0]);
                if (userObject != null) {
                    user = new User();
                    // Token and id are read as fields declared on the user object's own runtime
                    // class. Because ReflectUtil swallows its own errors, the catch below mainly
                    // sees the String cast failing.
                    Object token = ReflectUtil.takeObjectField(ReflectUtil.MT_PASSPORT_TOKEN_FIELD, userObject);
                    Object userId = ReflectUtil.takeObjectField(ReflectUtil.MT_PASSPORT_USERID_FIELD, userObject);

                    user.token = (String) token;
                    // String.valueOf turns a boxed id such as 123L into "123", and a null id into
                    // the text "null" rather than null.
                    user.userId = String.valueOf(userId);
                }
            }
        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_mt_account_fail", riskApiEnum, 0L, 100);
            LogTracker.trace("getMTPassportUser", e.getMessage(), true);
        }
        return user;
    }

    /**
     * 点评端拿passport
     *
     * @param context
     * @return User对象
     */
    private static User getDianpingPassportUser(Context context, int riskApiEnum) {
        if (context == null) {
            return null;
        }

        User user = null;
        try {
            Object accountService = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.DP_PASSPORT_NAME,
                    ReflectUtil.DP_PASSPORT_GET_INSTANCE_API,
                    new Class[]{Context.class}, new Object[]{context});
            if (accountService != null) {
                // The User is created as soon as the service exists, so its fields can still be
                // null when token() or userIdentifier() returns null. A non-String result makes a
                // cast throw into the catch.
                user = new User();
                Object token = ReflectUtil.invokeObjectMethod(ReflectUtil.DP_PASSPORT_TOKEN_API, accountService, new Class[0], new Object[0]);
                Object userId = ReflectUtil.invokeObjectMethod(ReflectUtil.DP_PASSPORT_USERID_API, accountService, new Class[0], new Object[0]);

                user.token = (String) token;
                user.userId = (String) userId;
            }
        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_dp_account_fail", riskApiEnum, 0L, 100);
            LogTracker.trace("getDPPassportUser", e.getMessage(), true);
        }
        return user;
    }

    /**
     * @param context
     * @param riskApiEnum 上报用的接口枚举值
     * @return 获取e登录的token和userId
     */
    public static User getEPassportUser(Context context, int riskApiEnum) {
        if (context == null) {
            context = ReflectUtil.getAppContext(); // 反射获取不到

            if (context == null) {
                return null;
            }
        }

        User user = null;

        try {
            // The User is created before any lookup, so once a Context is resolved this returns a
            // non-null User even when both reflective calls fail, with token and userId left null.
            user = new User();

            Object eToken = ReflectUtil.invokeStaticMethod(ReflectUtil.EP_PASSPORT_NAME,
                    ReflectUtil.EP_PASSPORT_TOKEN_API);

            user.token = (String) eToken;

            Object account = ReflectUtil.invokeStaticMethod(ReflectUtil.EP_PASSPORT_NAME,
                    ReflectUtil.EP_PASSPORT_ACCOUNT_API);
            if (account != null) {
                Object userId = ReflectUtil.invokeObjectMethod(ReflectUtil.EP_PASSPORT_USERID_API, account,
                        new Class[0], new Object[0]);
                // The getBizAcctId result goes through String.valueOf, so a null id from a found
                // account becomes "null".
                user.userId = String.valueOf(userId);
            }
        } catch (Exception e) {
            // Failures here are reported only when RiskCommonReport.isReport(100) allows it. The
            // other getters call reportRiskCommonApi directly.
            boolean isIntervalReport = RiskCommonReport.isReport(100);
            if (isIntervalReport) {
                RiskCommonReport.reportRiskCommonApi("risk_ep_account_fail", riskApiEnum, 0L, 1);
            }
            LogTracker.trace("getDPPassportUser", e.getMessage(), true);
        }

        return user;
    }

    /**
     * 获取uuid，先同步获取，为空时再取缓存值
     *
     * @param context
     * @return uuid
     */
    public static String getUuid(Context context, int riskApiEnum) {
        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) {
                return "";
            }
        }

        String uuid = "";
        LogTracker.trace("getUuid", "start", true);
        try {
            // The synchronous uuid is tried first, and only an empty result falls back to
            // GetUUIDManager.getUUID. For example, a sync value "" followed by a fallback "abc"
            // returns "abc".
            uuid = GetUUIDManager.getInstance().getSyncUUID(context, riskApiEnum);
            if (TextUtils.isEmpty(uuid)) {
                uuid = GetUUIDManager.getInstance().getUUID(context);
            }
        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_uuid_fail", riskApiEnum, 0L, 100);
            uuid = "";
            LogTracker.trace("getUuid", "error " + e.getMessage(), true);
        } catch (Error error) {
            RiskCommonReport.reportRiskCommonApi("risk_uuid_fail", riskApiEnum, 0L, 100);
            uuid = "";
            LogTracker.trace("getUuid", "error " + error.getMessage(), true);
        }

        LogTracker.trace("getUuid", "end", true);
        return uuid;
    }

    /**
     * 获取dpid
     *
     * @return dpid
     */
    public static String getDpid(Context context, int riskApiEnum) {

        // A host other than DP_PACKAGE_NAME gets "" without any reflection. isDianpingApp resolves
        // a null Context on its own.
        if (!ReflectUtil.isDianpingApp(context)) {
            return "";
        }

        String dpid = "";
        try {
            // The dpid is first read from the MApiServiceConfig provider. Only when that gives
            // null or "" is the DpIdManager singleton asked. When neither source has a value, the
            // result stays empty or null.
            Object mapiServiceConfig = ReflectUtil.invokeStaticMethod(ReflectUtil.MAPI_SERVICE_CONFIG,
                    ReflectUtil.MAPI_GET_PROVIDER);
            if (mapiServiceConfig != null) {
                dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.DPID, mapiServiceConfig,
                        new Class[0], new Object[0]);
            }

            if (TextUtils.isEmpty(dpid)) {
                Object dpIdManager = ReflectUtil.invokeStaticMethod(ReflectUtil.DPID_MANAGER,
                        ReflectUtil.GET_INSTANCE);
                if (dpIdManager != null) {
                    dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.MANAGER_GET_DPID, dpIdManager,
                            new Class[0], new Object[0]);
                }
            }


        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_dpid_fail", riskApiEnum, 0L, 100);
            LogTracker.trace("reflect invokeDpidMethod", "exception = " + e.getMessage(), true);
        }

        return dpid;
    }
}
