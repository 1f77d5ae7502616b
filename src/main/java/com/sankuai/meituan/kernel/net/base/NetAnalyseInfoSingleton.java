/*
 * Process-wide static holder for the application, analysis info and debug switch, all filled in by
 * one call to setAnalyseInfos and read through the static getters.
 */
package com.sankuai.meituan.kernel.net.base;

import android.app.Application;

public class NetAnalyseInfoSingleton {


    private static IAnalyseInfos analyseInfos;

    private static Application application;

    private static DebugChanger changer;

    public static Application getApplication() {
        return application;
    }

    public static void setAnalyseInfos(Application application, IAnalyseInfos infos, DebugChanger changer) {
        NetAnalyseInfoSingleton.application = application;
        NetAnalyseInfoSingleton.analyseInfos = infos;
        NetAnalyseInfoSingleton.changer = changer;
    }

    public static IAnalyseInfos getInstance() {
        // Copies the field once so the null check and the return see the same value; until
        // setAnalyseInfos runs, IAnalyseInfos.DEFAULT is returned.
        IAnalyseInfos infos = analyseInfos;
        return infos == null ? IAnalyseInfos.DEFAULT : infos;
    }

    public static boolean enableDebug() {
        DebugChanger debugChanger = changer;
        // Debug stays off until a changer is set.
        return debugChanger == null ? false : debugChanger.isDebug();
    }

    public interface DebugChanger {
        boolean isDebug();
    }
}
