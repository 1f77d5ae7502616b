// Stand-in for the host's sign-in (account) service behind EPassportApi. It signs nobody in:
// every call is answered "not signed in".
package com.meituan.epassport.network.restfulapi;

import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

public class EPassportApiStandIn implements EPassportApi {
    public static final int NOT_SIGNED_IN = 401;
    public static final String MESSAGE = "未登录:账号服务不可用";

    private static <T> Observable<BizApiResponse<T>> refuse() {
        return Observable.just(new BizApiResponse<T>(null, new BizApiResponse.Error(NOT_SIGNED_IN, MESSAGE)));
    }

    @Override
    public Observable<BizApiResponse<User>> loginWithAccount(Map<String, String> params) {
        return refuse();
    }

    @Override
    public Observable<BizApiResponse<User>> loginWithMobile(Map<String, String> params) {
        return refuse();
    }

    @Override
    public Observable<BizApiResponse<Object>> sendLoginSmsCode(Map<String, String> params) {
        return refuse();
    }

    @Override
    public Observable<BizApiResponse<LogoutResult>> logout() {
        return refuse();
    }

    @Override
    public Observable<BizApiResponse<RefreshToken>> refreshToken(Map<String, String> params) {
        return refuse();
    }

    @Override
    public Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo() {
        return refuse();
    }
}
