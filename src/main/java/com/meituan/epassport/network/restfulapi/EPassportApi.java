package com.meituan.epassport.network.restfulapi;

import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

/**
 * The account service's calls (the host's sign-in service answers them).
 */
public interface EPassportApi {
    Observable<BizApiResponse<User>> loginWithAccount(Map<String, String> params);

    Observable<BizApiResponse<User>> loginWithMobile(Map<String, String> params);

    Observable<BizApiResponse<Object>> sendLoginSmsCode(Map<String, String> params);

    Observable<BizApiResponse<LogoutResult>> logout();

    Observable<BizApiResponse<RefreshToken>> refreshToken(Map<String, String> params);

    Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo();
}
