/*
 * Runs each request through the risk library's common-params interceptor when the risk component
 * switch in MapiConfig is on, and otherwise passes the request straight down the chain. The risk
 * interceptor gets a wrapper chain that counts its proceed calls. If it throws before ever
 * proceeding, the error is logged and the original chain continues, so a risk failure does not
 * fail the request. If it throws after proceeding, the error is rethrown, because the lower
 * interceptors have already run.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mapi.interceptors.RiskMapiCommonParamsInterceptor;

import rx.Observable;

/**
 * 风控组件接入拦截器。风控组件出错且尚未调用chain#proceed()时，直接按原拦截器链继续执行。
 */
class RiskProcessInterceptor implements RxInterceptor {

    /**
     * Created once with the given Context and reused for every request through this interceptor.
     */
    private final RiskMapiCommonParamsInterceptor riskInterceptor;

    public RiskProcessInterceptor(Context context) {
        this.riskInterceptor = new RiskMapiCommonParamsInterceptor(context);
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        //只有当风控组件开关开启的时候，接入风控组件
        if (MapiConfig.get().isRiskComponentEnabled()) {
            // A fresh wrapper per call, so the count reflects only this request's proceed calls.
            CountableRxChain managedChain = new CountableRxChain(chain);
            try {
                return riskInterceptor.intercept(managedChain);
            } catch (Throwable error) {
                //如果风控拦截器已经调用了chain#proceed()，那么不应该
                //catch异常并再次调用chain#proceed()，否则会导致这一层级（当前拦截器）以下的代码被执行两次！
                if (managedChain.proceedCount > 0) {
                    throw error;
                }
                // Reached only when the risk interceptor never proceeded, so proceeding here runs
                // the lower interceptors once on this path.
                LogUtils.loge("risk.handle.error", "[RISK] Risk component error.", error, true);
                return chain.proceed(chain.request());
            }
        } else {
            return chain.proceed(chain.request());
        }
    }

    private static final class CountableRxChain implements RxChain {

        private RxChain actualChain;
        /**
         * Only compared with zero, so any number of proceeds above zero is treated the same.
         */
        private int proceedCount = 0;

        public CountableRxChain(RxChain actualChain) {
            this.actualChain = actualChain;
        }

        @Override
        public Request request() {
            return actualChain.request();
        }

        @Override
        public Observable<Response> proceed(Request request) {
            // Counted before delegating, so even a proceed that throws marks the chain as entered
            // and the outer catch rethrows instead of retrying.
            proceedCount++;
            return actualChain.proceed(request);
        }
    }
}
