/*
 * Holds crash-capture settings as package-private fields with defaults, so classes in the same
 * package (such as the stderr watchdog) read them directly. Each public setter changes one field
 * and returns this instance, so calls can be chained. Only the three string fields have getters.
 */
package com.meituan.snare;

public class SnareConfig {

    /**
     * Java crash capture, native crash capture and extra info default to on; SIGQUIT handling
     * defaults to off.
     */
    boolean enableJavaCrashHandler = true;
    boolean enableNativeCrashHandler = true;
    boolean enableOtherInfo = true;
    boolean enableSigQuitHandler = false;

    boolean enableDebug = false;

    boolean dumpFds = true;
    int maxLogcatLines = 200;
    boolean dumpElfHash = true;
    boolean dumpMemoryMap = true;
    boolean dumpOtherThread = false;
    int dumpOtherThreadCountMax = 20; //max dump thread count

    /**
     * StderrWatchDog reads this in init, startWatchDog and stopWatchDog, and each returns at once
     * when it is false.
     */
    boolean storeStderr = false;

    /**
     * Like storeStderr, this flag and the two below it can only be set to true through the enable
     * methods further down, because no method resets them to false.
     */
    boolean storeThreadInfo = false;

    boolean storeFDInfo = false;

    boolean storeMemorInfo = false;

    boolean enableFOOMToCrash = false;

    /**
     * The strings start empty, and the deprecated setters turn null into an empty string, so
     * within this class the getters never return null.
     */
    String processName = "";
    String apkHash = "";
    String appVersion = "";

    public SnareConfig enableJavaCrashHandler() {
        enableJavaCrashHandler = true;
        return this;
    }

    public SnareConfig disableJavaCrashHandler() {
        enableJavaCrashHandler = false;
        return this;
    }

    public SnareConfig enableNativeCrashHandler() {
        enableNativeCrashHandler = true;
        return this;
    }

    public SnareConfig disableNativeCrashHandler() {
        enableNativeCrashHandler = false;
        return this;
    }

    public SnareConfig enableOtherInfo() {
        enableOtherInfo = true;
        return this;
    }

    public SnareConfig disableOtherInfo() {
        enableOtherInfo = false;
        return this;
    }

    public SnareConfig enableSigQuitHandler() {
        enableSigQuitHandler = true;
        return this;
    }

    public SnareConfig disableSigQuitHandler() {
        enableSigQuitHandler = false;
        return this;
    }

    public SnareConfig enableDebug() {
        enableDebug = true;
        return this;
    }

    public SnareConfig disableDebug() {
        enableDebug = false;
        return this;
    }

    public SnareConfig setDumpFds(boolean dumpFds) {
        this.dumpFds = dumpFds;
        return this;
    }

    /**
     * The value is stored as given, with no range check, so zero or a negative count passes
     * through unchanged.
     */
    public SnareConfig setMaxLogcatLines(int maxLogcatLines) {
        this.maxLogcatLines = maxLogcatLines;
        return this;
    }

    public SnareConfig setDumpElfHash(boolean dumpElfHash) {
        this.dumpElfHash = dumpElfHash;
        return this;
    }

    public SnareConfig setDumpMemoryMap(boolean dumpMemoryMap) {
        this.dumpMemoryMap = dumpMemoryMap;
        return this;
    }

    public SnareConfig setDumpOtherThread(boolean dumpOtherThread) {
        this.dumpOtherThread = dumpOtherThread;
        return this;
    }

    public SnareConfig setDumpOtherThreadCountMax(int dumpOtherThreadCountMax) {
        this.dumpOtherThreadCountMax = dumpOtherThreadCountMax;
        return this;
    }

    /**
     * This only sets storeStderr; redirection begins when StderrWatchDog.init runs with this
     * config.
     */
    public SnareConfig enableStderrWatchdog() {
        storeStderr = true;
        return this;
    }

    public SnareConfig enableThreadWatchDog() {
        storeThreadInfo = true;
        return this;
    }

    public SnareConfig enableFDWatchDog() {
        storeFDInfo = true;
        return this;
    }

    public SnareConfig enableMemoryWatchDog() {
        storeMemorInfo = true;
        return this;
    }

    public SnareConfig enableFOOMToCrash() {
        enableFOOMToCrash = true;
        return this;
    }

    @Deprecated
    public SnareConfig setProcessName(String processName) {
        // Passing null stores an empty string instead, for example setProcessName(null) makes
        // getProcessName() return "".
        this.processName = processName == null ? "" : processName;
        return this;
    }

    @Deprecated
    public SnareConfig setApkHash(String apkHash) {
        this.apkHash = apkHash == null ? "" : apkHash;
        return this;
    }

    @Deprecated
    public SnareConfig setAppVersion(String appVersion) {
        this.appVersion = appVersion == null ? "" : appVersion;
        return this;
    }

    @Deprecated
    public SnareConfig setChromeWebviewVersion(String version) {
        // The version argument is ignored, and returning this keeps existing chained calls
        // compiling.
        return this;
    }

    public String getApkHash() {
        return apkHash;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getProcessName() {
        return processName;
    }
}
