/*
 * Looks up classes, methods and fields by name at run time, so the risk code can call account,
 * uuid and id SDKs that may be absent from the host app. Each lookup helper checks its arguments,
 * catches any Exception, logs it through LogTracker and returns null or false. As a result, a
 * missing class, a wrong signature or a failing target all look to the caller like a null result.
 * The String constants name the targets PassportUtils passes to these helpers. getAppContext and
 * isDianpingApp supply a Context and the host check when no Context is passed in.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Each fully qualified class name pairs with the method or field names beneath it. If the host
     * SDK renames a target, the matching helper returns null instead of throwing.
     */
    public static final String MT_PASSPORT_NAME = "com.meituan.passport.UserCenter";
    public static final String MT_PASSPORT_GET_INSTANCE_API = "getInstance";

    public static final String DP_PASSPORT_NAME = "com.dianping.accountservice.impl.DefaultAccountService";
    public static final String DP_PASSPORT_GET_INSTANCE_API = "getInstance";

    public static final String MT_PASSPORT_TOKEN_FIELD = "token";
    public static final String MT_PASSPORT_USERID_FIELD = "id";

    public static final String MT_PASSPORT_USER_API = "getUser";

    public static final String DP_PASSPORT_TOKEN_API = "token";
    public static final String DP_PASSPORT_USERID_API = "userIdentifier";

    public static final String EP_PASSPORT_NAME = "com.meituan.epassport.base.EPassportSdkManager";
    public static final String EP_PASSPORT_TOKEN_API = "getToken";
    public static final String EP_PASSPORT_ACCOUNT_API = "getAccount";
    public static final String EP_PASSPORT_USERID_API = "getBizAcctId";

    public static final String GET_UUID_NAME = "com.meituan.uuid.GetUUID";

    public static final String GET_UUID = "getUUID";
    public static final String GET_SYNC_UUID = "getSyncUUID";
    public static final String UUID_LISTENER = "com.meituan.uuid.UUIDListener";
    public static final String UUID = "uuid";

    public static final String GET_INSTANCE = "getInstance";
    public static final String MAPI_SERVICE_CONFIG = "com.dianping.dataservice.mapi.MApiServiceConfig";
    public static final String MAPI_GET_PROVIDER = "getProvider";
    public static final String DPID = "dpid";
    public static final String DPID_MANAGER = "com.dianping.app.DpIdManager";
    public static final String MANAGER_GET_DPID = "getDpid";

    public static final String YODA_CALLBACK_NAME = "com.meituan.android.yoda.YodaResponseListener";
    public static final String YODA_CONFIRM_NAME = "com.meituan.android.yoda.YodaConfirm";
    public static final String YODA_GET_VERSION_API = "getVersion";
    public static final String YODA_IS_INTERCEPT_READY_API = "isInterceptReady";

    /**
     * Compared with Context.getPackageName in isDianpingApp; an exact match selects the DP account
     * and dpid paths.
     */
    public static final String DP_PACKAGE_NAME = "com.dianping.v1";

    public static final String API_ANALYSER_SINGLETON = "com.meituan.android.singleton.ApiAnalyzerProcessorSingleton";
    public static final String GET_ANALYZER_INSTANCE = "getAnalyzerInstance";
    public static final String APPEND_ANALYZER_PARA = "appendAnalyzeParams";

    public static final String ENVIRONMENT_NAME = "com.dianping.app.Environment";

    /**
     * classname
     *
     * @param classReference
     * @return
     */
    public static boolean isClassExist(String classReference) {
        // Class.forName also initialises the class when it is found. A ClassNotFoundException is
        // logged and reported as false.
        if (TextUtils.isEmpty(classReference)) {
            return false;
        }
        try {
            if (Class.forName(classReference) != null) {
                return true;
            }
        } catch (Exception e) {
            LogTracker.trace("isClassExist", "exception = " + e.toString(), true);
        }
        return false;
    }

    /**
     * @param methodName 函数名
     * @param obj        所属对象
     * @param argsTypes  函数参数类型数组
     * @param argsValues 函数参数值数组
     * @return
     */
    public static Object invokeObjectMethod(String methodName, Object obj, Class[] argsTypes, Object[] argsValues) {
        // Returns null before any lookup for a null target, an empty name, null arrays, or
        // argsTypes and argsValues of different lengths. For example, two types with one value
        // gives null.
        if (obj == null || TextUtils.isEmpty(methodName) || argsTypes == null || argsValues == null
                || argsTypes.length != argsValues.length) {
            return null;
        }
        try {
            // The method is searched on the runtime class and then its superclasses, so a method
            // declared on a parent is found. A null return can mean not found, an exception thrown
            // by the target, or a method that itself returned null.
            final Method method = getDeclareMethod(obj, methodName, argsTypes);
            if (method != null) {
                return method.invoke(obj, argsValues);
            }
        } catch (Exception e) {
            LogTracker.trace("invokeObjectMethod", "methodName = " + methodName + ", exception = " + e.toString(),
                    true);
        }
        return null;
    }

    /**
     * @param memberName 字段名
     * @param obj        所属对象
     * @return
     */
    public static Object takeObjectField(String memberName, Object obj) {
        if (obj == null || TextUtils.isEmpty(memberName)) {
            return null;
        }
        try {
            // Only fields declared on the object's exact runtime class are searched. A field
            // declared on a superclass raises NoSuchFieldException, which gives null.
            // setAccessible lets private fields be read.
            Class cls = obj.getClass();
            Field field = cls.getDeclaredField(memberName);
            if (field != null) {
                field.setAccessible(true);
                return field.get(obj);
            }
        } catch (Exception e) {
            LogTracker.trace("takeObjectField", "memberName = " + memberName + ", exception = " + e.toString(), true);
        }
        return null;
    }

    /**
     * @param className  类名
     * @param methodName 函数名
     * @return
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // getMethod finds only public parameterless methods, including inherited public ones.
            // The Class object is passed as the receiver, which reflection ignores for static
            // methods.
            Class cls = Class.forName(className);
            if (cls != null) {
                Method method = cls.getMethod(methodName);
                if (method != null) {
                    return method.invoke(cls);
                }
            }
        } catch (Exception e) {
            LogTracker.trace("invokeStaticMethod", className + "." + methodName + ", exception = " + e.toString(), true);
        }
        return null;
    }

    /**
     * @param className  类名
     * @param methodName 函数名
     * @param argsTypes  函数参数类型数组
     * @param argsValues 函数参数值数组
     * @return
     */
    public static Object invokeStaticMethodWithParam(String className, String methodName, Class[] argsTypes,
            Object[] argsValues) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName) || argsTypes == null || argsValues == null
                || argsTypes.length != argsValues.length) {
            return null;
        }

        try {
            Class cls = Class.forName(className);
            if (cls != null) {
                // argsTypes must match the declared parameter types exactly, e.g. new
                // Class[]{Context.class} for getInstance(Context). Any other signature makes
                // getMethod throw, which ends as null.
                Method method = cls.getMethod(methodName, argsTypes);
                if (method != null) {
                    return method.invoke(cls, argsValues);
                }
            }
        } catch (Exception e) {
            LogTracker.trace("invokeStaticMethodWithParam",
                    className + "." + methodName + ", exception = " + e.toString(), true);
        }
        return null;
    }

    /**
     * 获取所有的Method，包括基类和派生类
     *
     * @param obj
     * @param methodName
     * @param paramTypes
     * @return
     */
    private static Method getDeclareMethod(Object obj, String methodName, Class<?>... paramTypes) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }

        // Walks from the runtime class up through getSuperclass and returns the first class that
        // declares the name with these parameter types; getDeclaredMethod includes non-public
        // methods. The loop stops before Object, so a method declared only on Object is never
        // returned.
        Class<?> clazz = obj.getClass();
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (Exception e) {
                // Can't find member function.
            }
            clazz = clazz.getSuperclass();
        }

        return null;
    }

    public static boolean isDianpingApp(Context context) {
        if (context == null) {
            context = getAppContext();
            if (context == null) {
                return false;
            }
        }
        // True only for an exact package match with DP_PACKAGE_NAME. A null Context with no
        // resolvable application gives false.
        String packageName = context.getPackageName();

        if (DP_PACKAGE_NAME.equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    public static Context getAppContext() {
        Context context;

        try {
            Class<?> activityThreadClass;
            // The application is read through
            // ActivityThread.currentActivityThread().getApplication(). Any failure, including a
            // null current thread making getClass throw, leaves the result null.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = method.invoke(activityThreadClass);
            Method method1 = activityThread.getClass().getMethod("getApplication");
            context = (Context) method1.invoke(activityThread);
        } catch (Exception e) {
            context = null;
        }

        return context;
    }

}
