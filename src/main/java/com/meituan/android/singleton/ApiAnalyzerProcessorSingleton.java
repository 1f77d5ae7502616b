/*
 * Lazily creates one IApiAnalyzerProcessor that passes appendAnalyzeParams on to the INetFactory
 * from RetrofitCallFactorySingleton. The nested holder defers creation until the first
 * getAnalyzerInstance call, and the factory is read once at that moment and kept from then on.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.analyse.IApiAnalyzerProcessor;
import com.sankuai.meituan.kernel.net.INetFactory;

public class ApiAnalyzerProcessorSingleton {

    public static IApiAnalyzerProcessor getAnalyzerInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static IApiAnalyzerProcessor instance = createInstance();

        private static IApiAnalyzerProcessor createInstance() {
            final INetFactory netFactory = RetrofitCallFactorySingleton.getNetFactory();
            return new IApiAnalyzerProcessor() {
                @Override
                public String appendAnalyzeParams(String url) {
                    return netFactory.appendAnalyzeParams(url);
                }
            };
        }
    }
}
