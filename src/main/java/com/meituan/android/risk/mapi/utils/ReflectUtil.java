/*
 * Wraps Java reflection so callers can check for a class, call static or instance methods and read
 * fields by name without handling checked exceptions. The class-check, invoke and field helpers
 * return false or null on blank names, mismatched argument arrays or any thrown Exception, logging
 * caught exceptions through LogTracker, so a null result can mean a failed lookup or a genuine
 * null. The string constants include the class, method and field names PassportUtils looks up.
 * getAppContext supplies the application context that the package check and PassportUtils fall
 * back to.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.monitor.log.LogTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Resolved by Class.forName at call time, so if a target class is absent or renamed each
     * lookup yields null instead of a build error.
     */
    public static final String MT_PASSPORT_NAME = "com.meituan.passport.UserCenter";
    public static final String DP_PASSPORT_NAME = "com.dianping.accountservice.impl.DefaultAccountService";
    public static final String EP_PASSPORT_NAME = "com.meituan.epassport.base.EPassportSdkManager";

    /**
     * MT_PASSPORT_TOKEN_FIELD and MT_PASSPORT_USERID_FIELD are read as fields through
     * takeObjectField; the other names here are invoked as methods.
     */
    public static final String MT_PASSPORT_GET_INSTANCE_API = "getInstance";
    public static final String MT_PASSPORT_USER_API = "getUser";
    public static final String MT_PASSPORT_TOKEN_FIELD = "token";
    public static final String MT_PASSPORT_USERID_FIELD = "id";


    public static final String EP_PASSPORT_TOKEN_API = "getToken";
    public static final String EP_PASSPORT_USERID_API = "getBizAcctId";
    public static final String EP_PASSPORT_ACCOUNT_API = "getAccount";

    public static final String DP_PASSPORT_GET_INSTANCE_API = "getInstance";
    public static final String DP_PASSPORT_TOKEN_API = "token";
    public static final String DP_PASSPORT_USERID_API = "userIdentifier";

    public static final String UUID = "uuid";
    public static final String MAPI_SERVICE_CONFIG = "com.dianping.dataservice.mapi.MApiServiceConfig";
    public static final String MAPI_GET_PROVIDER = "getProvider";
    public static final String DPID_MANAGER = "com.dianping.app.DpIdManager";
    public static final String MANAGER_GET_DPID = "getDpid";
    public static final String DPID = "dpid";
    public static final String GET_INSTANCE = "getInstance";
    public static final String GET_SYNC_UUID = "getSyncUUID";
    public static final String GET_UUID = "getUUID";

    public static final String YODA_GET_VERSION_API = "getVersion";
    public static final String YODA_IS_INTERCEPT_READY_API = "isInterceptReady";
    public static final String APPEND_ANALYZER_PARA = "appendAnalyzeParams";
    public static final String GET_ANALYZER_INSTANCE = "getAnalyzerInstance";

    public static final String GET_UUID_NAME = "com.meituan.uuid.GetUUID";
    public static final String UUID_LISTENER = "com.meituan.uuid.UUIDListener";

    public static final String DP_PACKAGE_NAME = "com.dianping.v1";
    public static final String ENVIRONMENT_NAME = "com.dianping.app.Environment";

    public static final String YODA_CALLBACK_NAME = "com.meituan.android.yoda.YodaResponseListener";
    public static final String YODA_CONFIRM_NAME = "com.meituan.android.yoda.YodaConfirm";
    public static final String API_ANALYSER_SINGLETON = "com.meituan.android.singleton.ApiAnalyzerProcessorSingleton";

    /**
     * 安全调用，判断类是否存在
     *
     * @param className 类名
     * @return 类是否存在
     */
    public static boolean isClassExist(String className) {
        // Class.forName also runs the class's static initializer on first load, so this check is
        // not free of side effects; a missing class raises ClassNotFoundException, which is logged
        // and reported as false.
        if (TextUtils.isEmpty(className)) return false;
        try {
            Class<?> aClass = Class.forName(className);
            if (aClass != null) {
                return true;
            }
        } catch (Exception e) {
            LogTracker.trace("isClassExist", "exception = " + e.toString(), true);
        }
        return false;
    }

    // 安全反射方法调用
    public static Object invokeObjectMethod(String methodName, Object object, Class[] argsTypes, Object[] argsValues) {
        // Types and values must be non-null and equal in length, so a no-argument call passes two
        // empty arrays; a violation returns null without logging.
        if (object == null || TextUtils.isEmpty(methodName) ||
                argsTypes == null || argsValues == null || argsTypes.length != argsValues.length) return null;

        Object returnObject = null;
        try {
            // The lookup climbs the superclass chain, so a method declared on a parent class is
            // found as well as one on the runtime class.
            Method method = getDeclareMethod(object, methodName, argsTypes);
            if (method != null) {
                returnObject = method.invoke(object, argsValues);
            }
        } catch (Exception e) {
            LogTracker.trace("invokeObjectMethod", "methodName = " + methodName + ", exception = " + e.toString(), true);
        }

        return returnObject;
    }

    //安全反射获取字段属性
    public static Object takeObjectField(String memberName, Object obj) {
        if (obj == null || TextUtils.isEmpty(memberName)) return null;

        Object returnObject = null;
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared on a
            // superclass raises NoSuchFieldException and yields null.
            Field field = obj.getClass().getDeclaredField(memberName);
            if (field != null) {
                field.setAccessible(true);
                returnObject = field.get(obj);
            }
        } catch (Exception e) {
            LogTracker.trace("takeObjectField", "memberName = " + memberName + ", exception = " + e.toString(), true);
        }
        return returnObject;
    }

    //安全静态方法执行，无参数
    public static Object invokeStaticMethod(String className, String methodName) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) return null;

        Object returnObject = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                // getMethod finds public methods only, inherited ones included, and here only the
                // no-argument overload; the receiver passed to invoke is ignored because the
                // method is static.
                Method method = clazz.getMethod(methodName);
                if (method != null) {
                    returnObject = method.invoke(clazz);
                }
            }
        } catch (Exception e) {
            LogTracker.trace("invokeStaticMethod", className + "." + methodName + ", exception = " + e.toString(), true);
        }
        return returnObject;
    }

    //安全静态方法执行，有参数
    public static Object invokeStaticMethodWithParam(String className, String methodName, Class[] parameters, Object[] values) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName) ||
                parameters == null || values == null || parameters.length != values.length) return null;

        Object returnObject = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                // Parameter types must match the declared signature exactly: getInstance looked up
                // with {Context.class} will not match an overload declared with a subclass such as
                // Application.
                Method method = clazz.getMethod(methodName, parameters);
                if (method != null) {
                    returnObject = method.invoke(clazz, values);
                }
            }
        } catch (Exception e) {
            LogTracker.trace("invokeStaticMethodWithParam", className + "." + methodName + ", exception = " + e.toString(), true);
        }
        return returnObject;

    }

    /**
     * Walks from the runtime class up to, but excluding, Object, returning the first method
     * declared with this name and exact parameter types; each miss throws NoSuchMethodException,
     * which is skipped. A method declared only on Object, such as toString when no class overrides
     * it, therefore gives null.
     */
    private static Method getDeclareMethod(Object object, String methodName, Class<?>... classes) {
        if (object == null || TextUtils.isEmpty(methodName)) return null;

        // 沿继承链向上查找声明的方法
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredMethod(methodName, classes);
            } catch (Exception e) {
            }
        }

        return null;
    }
    /**
     * Compares the package name exactly with DP_PACKAGE_NAME; a null context falls back to the
     * application context, and without one the answer is false.
     */
    static public boolean isDianpingApp(Context context) {
        if(context == null){
            context = getAppContext();
            if(context == null) return false;
        }
        String packageName = context.getPackageName();
        if(DP_PACKAGE_NAME.equals(packageName)){
            return true;
        }
        return false;
    }

    /**
     * Calls the static ActivityThread.currentApplication by reflection, as that framework class is
     * not part of the public SDK; any failure is swallowed without logging and gives null.
     */
    public static Context getAppContext()
    {
        Context applicationContext = null;
        try
        {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");//获取ActivityThread的class
            // The context comes from the current application object.
            applicationContext = (Context)activityThreadClass.getMethod("currentApplication").invoke(activityThreadClass);//获取当前Application的Context
        } catch (Exception e) {
        }
        return applicationContext;
    }
}
