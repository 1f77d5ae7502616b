/*
 * Lazily builds one shared IApiAnalyzer, backed by ApiAnalyzerImpl, from the application and
 * analyse info that NetAnalyseInfoSingleton holds on the first getInstance call; every later call
 * returns that same object.
 */
package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.impl.ApiAnalyzerImpl;

public class ApiAnalyzerSingleton {
    public static IApiAnalyzer getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static IApiAnalyzer instance = createInstance();

        private static IApiAnalyzer createInstance() {
            return new ApiAnalyzerImpl(NetAnalyseInfoSingleton.getApplication(), NetAnalyseInfoSingleton.getInstance());
        }
    }
}
