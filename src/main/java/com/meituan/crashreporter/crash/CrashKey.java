/*
 * Gathers the string keys under which each field of a crash record is named, such as OS version,
 * device model, thread name, and memory and CPU figures. The class holds no state or behavior;
 * callers name a field through its constant, so every use shares one spelling. Keys marked
 * deprecated stay defined with their values unchanged, alongside the current ones.
 */
package com.meituan.crashreporter.crash;

public class CrashKey {

    /**
     * The constant name and its value differ here: the key written is platform.
     */
    public static final String KEY_OS = "platform";
    public static final String KEY_OSVERSION = "osVersion";
    public static final String KEY_APPVERSION = "appVersion";
    public static final String KEY_APKHASH = "apkHash";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CRASHURL = "crashUrl"; // 崩溃堆栈文件索引链接
    /**
     * KEY_OCCURTIME and KEY_CRASHTIME carry the same note but are distinct keys with distinct
     * strings, occurTime and crashTime, so a value stored under one is not found under the other.
     */
    public static final String KEY_OCCURTIME = "occurTime"; // 崩溃时间
    public static final String KEY_EXCEPTIONTYPE = "exceptionType"; // 崩溃类型
    public static final String KEY_CRASHTIME = "crashTime"; // 崩溃时间
    public static final String KEY_MESSAGE = "message"; // 崩溃内容
    public static final String KEY_APPSTORE = "appStore"; // 应用商店
    public static final String KEY_LOGANID = "loganId";
    public static final String KEY_DEVICEMODEL = "deviceModel"; // 设备型号
    public static final String KEY_DEVICEID = "deviceId"; // 设备 ID
    public static final String KEY_DEVICEMANUFACTURER = "deviceManufacturer"; // 设备生产商
    public static final String KEY_APPSTATE = "appState"; // 应用状态
    public static final String KEY_UPLOADTIME = "uploadTime"; // 上报时间
    public static final String KEY_THREADNAME = "threadName"; // 线程名称
    public static final String KEY_OOM_PAGE = "OOMPage";
    public static final String KEY_GUID = "guid";
    public static final String KEY_CITY = "city";
    public static final String KEY_CITYID = "cityId";
    public static final String KEY_NET = "net"; // 网络状态
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_BUILDFINGERPRINT = "buildFingerPrint";
    public static final String KEY_APP_LAUNCHED = "appLaunched"; // 是否为首次启动
    public static final String KEY_PROCESSNAME = "processName"; // 进程名称
    public static final String KEY_REPORTPROCESSNAME = "reportProcessName"; // 崩溃上报进程名称
    /**
     * Named KEY_STARTTIME, yet the string it holds is processStartTime.
     */
    public static final String KEY_STARTTIME = "processStartTime"; // 进程启动时间
    public static final String KEY_BUILDVERSION = "buildVersion"; // 构建版本号
    public static final String KEY_DFPID = "dfpid";
    public static final String KEY_PROJECT = "project"; // 工程名称
    /**
     * Named KEY_EXTRA, yet the field it names is userInfo.
     */
    public static final String KEY_EXTRA = "userInfo"; // 特殊字段
    public static final String KEY_LOG = "log";
    public static final String KEY_SDKVERSION = "sdkVersion"; // sdk版本号
    /**
     * Process ABI and the is64 flag are two separate keys, so each is stored as its own field.
     */
    public static final String KEY_PROCESS_ABI             = "processABI";
    public static final String KEY_IS_64                   = "is64";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_VMSIZE_INFO = "vmSizeInfo";
    public static final String KEY_ALIVE_ACTIVITIES = "aliveActivitis";
    public static final String KEY_CONTAINER_INFO = "containerInfo";
    public static final String KEY_LASTPAGETRACK = "lastPageTrack";
    /**
     * The CPU and memory keys below come in pairs: min and max for CPU frequency, and app and
     * phone for memory.
     */
    public static final String KEY_CPU_MIN_FREQ="cpuMinFreq";
    public static final String KEY_CPU_MAX_FREQ="cpuMaxFreq";
    public static final String KEY_CPU_CORE_NUMS="cpuCoreNums";
    public static final String KEY_MAX_MEM_APP="maxMemApp";
    public static final String KEY_TOTAL_MEM_APP="totalMemApp";
    public static final String KEY_MAX_MEM_PHONE="maxMemPhone";
    public static final String KEY_TOTAL_MEM_PHONE="totalMemPhone";
    public static final String KEY_DEVICE_LEVEL="deviceLevel"; // 设备等级
    public static final String KEY_WEBVIEW_PACKAGE="webviewPackage";
    public static final String KEY_CHROMEWEBVIEWVERSION="chromewebviewVersion";
    public static final String KEY_MRN_JS_MEMORY = "mrnJsDetails"; // MRN JS 内存信息

    public static final String KEY_OPTIONAL_USERID = "userId"; // 用户id
    public static final String KEY_WRITE_FILE_STEP = "writeFileStep"; // 获取到异常后，打点标记

    @Deprecated
    public static final String KEY_APPBUILDVERSION = "appBuildVersion";
    @Deprecated
    public static final String KEY_SURFACE_NATIVEOBJECT_INFO = "surfaceObjectInfo";
    @Deprecated
    public static final String KEY_IDFA = "idfa";
    @Deprecated
    public static final String KEY_ANDROID_ID = "-1";
    @Deprecated
    public static final String KEY_DEVICEPROVIDER = "deviceProvider";
    @Deprecated
    public static final String KEY_VENDERID = "venderId";
    @Deprecated
    public static final String KEY_OSBUILDVERSION = "osBuildVersion";
    @Deprecated
    public static final String KEY_NETWORK = "network";
    @Deprecated
    public static final String KEY_PUSHTOKEN = "pushToken";
    @Deprecated
    public static final String KEY_DEVICETYPE = "deviceType";
    @Deprecated
    public static final String KEY_APN = "apn";
    @Deprecated
    public static final String KEY_CARRIER = "carrier"; // 网络运营商
    @Deprecated
    public static final String KEY_CH = "ch"; // 渠道
    @Deprecated
    public static final String KEY_STATEDURATION = "stateDuration";
    /**
     * Unlike the block above it, KEY_ONOS is not deprecated, and its string uses an underscore
     * instead of the camel case of the other keys.
     */
    public static final String KEY_ONOS = "is_ohos"; // OHOS标识

}
