/*
 * Looks up the signed-in user's token and id, a uuid and a dpid from libraries present in the host
 * app, reaching them only through ReflectUtil calls by class and method name. getPassportUser and
 * getDpid choose their path by whether the package name equals DP_PACKAGE_NAME, and a null context
 * is replaced by the application context. Failures never propagate: each getter catches exceptions
 * and reports a failure event tagged with bnid, the EP lookup only when isReport(100) allows it.
 * RiskCommonParamUtils.makeRiskHeader calls getUuid and getDpid while filling request headers.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.strategy.GetUUIDManager;

public class PassportUtils {

    //获取passport用户
    public static User getPassportUser(Context context, int bnid) {
        // Without a context from either source no lookup is made and null is returned.
        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) return null;
        }
        if (ReflectUtil.isDianpingApp(context)) {
            return getDianpingPassportUser(context, bnid);
        } else {
            return getMeituanPassportUser(context, bnid);
        }
    }

    /**
     * Calls getInstance(Context) on MT_PASSPORT_NAME, then the user getter, and reads the token
     * and id fields straight off the returned object. ReflectUtil already turns reflection
     * failures into null, so the catch here mainly sees a ClassCastException from a non-String
     * token.
     */
    private static User getMeituanPassportUser(Context context, int bnid) {
        if (context == null) return null;
        User user = null;
        try {
            Object userCenter = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.MT_PASSPORT_NAME, ReflectUtil.MT_PASSPORT_GET_INSTANCE_API,
                    new Class[]{Context.class}, new Object[]{context});
            if (userCenter != null) {
                Object mtUser = ReflectUtil.invokeObjectMethod(ReflectUtil.MT_PASSPORT_USER_API, userCenter, new Class[]{}, new Object[]{});
                if (mtUser != null) {
                    user = new User();
                    Object token = ReflectUtil.takeObjectField(ReflectUtil.MT_PASSPORT_TOKEN_FIELD, mtUser);
                    Object userId = ReflectUtil.takeObjectField(ReflectUtil.MT_PASSPORT_USERID_FIELD, mtUser);

                    user.token = (String) token;
                    // String.valueOf turns a missing id into the text "null", so userId is never
                    // null or empty on this path and passes isEmpty checks later.
                    user.userId = String.valueOf(userId);
                }
            }
        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_mt_account_fail", bnid, 0, 100);
            LogTracker.trace("getMTPassportUser", e.getMessage(), true);
        }
        return user;
    }

    /**
     * A User is returned whenever the service instance exists, even if both calls come back null;
     * unlike the MT path, a missing id stays null.
     */
    private static User getDianpingPassportUser(Context context, int bnid) {
        if (context == null) return null;
        User user = null;
        try {
            Object dpAccountService = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.DP_PASSPORT_NAME, ReflectUtil.DP_PASSPORT_GET_INSTANCE_API,
                    new Class[]{Context.class}, new Object[]{context});

            if (dpAccountService != null) {
                user = new User();
                Object token = ReflectUtil.invokeObjectMethod(ReflectUtil.DP_PASSPORT_TOKEN_API, dpAccountService, new Class[]{}, new Object[]{});
                Object userId = ReflectUtil.invokeObjectMethod(ReflectUtil.DP_PASSPORT_USERID_API, dpAccountService, new Class[]{}, new Object[]{});

                user.token = (String) token;
                user.userId = (String) userId;
            }
        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_dp_account_fail", bnid, 0, 100);
            LogTracker.trace("getDPPassportUser", e.getMessage(), true);
        }

        return user;
    }

    /**
     * The context only gates whether a lookup happens, since both static getters on
     * EP_PASSPORT_NAME take no arguments. The User is created first, so a non-null User comes back
     * even when every lookup fails, with userId left null when there is no account.
     */
    public static User getEPassportUser(Context context, int bnid) {
        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) return null;
        }
        User user = null;
        try {
            user = new User();
            String token = (String) ReflectUtil.invokeStaticMethod(ReflectUtil.EP_PASSPORT_NAME, ReflectUtil.EP_PASSPORT_TOKEN_API);
            Object account = ReflectUtil.invokeStaticMethod(ReflectUtil.EP_PASSPORT_NAME, ReflectUtil.EP_PASSPORT_ACCOUNT_API);
            if (account != null) {
                Object userId = ReflectUtil.invokeObjectMethod(ReflectUtil.EP_PASSPORT_USERID_API, account, new Class[]{}, new Object[]{});
                user.userId = String.valueOf(userId);
            }
            user.token = token;
        } catch (Exception e) {
            if (RiskCommonReport.isReport(100)) {
                RiskCommonReport.reportRiskCommonApi("risk_ep_account_fail", bnid, 0, 1);
            }
            LogTracker.trace("getDPPassportUser", e.getMessage(), true);

        }
        return user;
    }

    /**
     * 获取getuuid
     */
    public static String getUuid(Context context, int bnid) {
        if (context == null) {
            context = ReflectUtil.getAppContext();
            if (context == null) return "";
        }
        String result = "";
        LogTracker.trace("getUuid", "start", true);
        try {
            // The sync lookup is tried first, and the other GetUUIDManager getter only when it
            // yields null or empty; an exception leaves the result as "".
            result = GetUUIDManager.getInstance().getSyncUUID(context, bnid);
            if (TextUtils.isEmpty(result)) {
                result = GetUUIDManager.getInstance().getUUID(context);
            }

        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_uuid_fail", bnid, 0, 100);
            result = "";
        }
        LogTracker.trace("getUuid", "end", true);
        return result;
    }

    /**
     * 获取dpid
     */
    public static String getDpid(Context context, int bnid) {

        // Outside that package the lookup is skipped and "" is returned; the context is not used
        // past this check.
        if (!ReflectUtil.isDianpingApp(context)) return "";

        String dpid = "";
        try {
            Object provider = ReflectUtil.invokeStaticMethod(ReflectUtil.MAPI_SERVICE_CONFIG, ReflectUtil.MAPI_GET_PROVIDER);
            if (provider != null) {
                dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.DPID, provider, new Class[]{}, new Object[]{});
            }
            // The DPID_MANAGER singleton is consulted only when the provider is missing or gives
            // an empty value; if the manager is also missing, a null from the provider is returned
            // as is.
            if (TextUtils.isEmpty(dpid)) {
                Object dpidManager = ReflectUtil.invokeStaticMethod(ReflectUtil.DPID_MANAGER, ReflectUtil.GET_INSTANCE);
                if (dpidManager != null) {
                    dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.MANAGER_GET_DPID, dpidManager, new Class[]{}, new Object[]{});
                }
            }


        } catch (Exception e) {
            RiskCommonReport.reportRiskCommonApi("risk_dpid_fail", bnid, 0, 100);
            LogTracker.trace("reflect invokeDpidMethod", "exception = " + e.getMessage(), true);
        }

        return dpid;

    }
}
