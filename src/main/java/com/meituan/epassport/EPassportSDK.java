/*
 * Exposes one shared facade that an app uses to open the passport screens, run account and phone
 * login, log out, bind a phone, refresh the token and read the saved session. install must run
 * first: it sets the log flag and theme, hands the app's required parameters to AsyncFetchParam
 * and injects the API client that every network method here calls. Each request is built inside a
 * function given to ObservableUtil.appendParams, which receives two strings that the code stores
 * on the shared account params as fingerprint and uuid before the request is made. Results reach
 * RxSubscriber's onSuccess or onFailure on the main thread, callbacks are kept in AccountGlobal,
 * and session data is read and written through BizPersistUtil.
 */
package com.meituan.epassport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AsyncFetchParam;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.bindphone.view.BindPhoneActivity;
import com.meituan.epassport.modules.bindphone.view.RebindPhoneActivity;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.view.BaseLoginActivity;
import com.meituan.epassport.modules.login.view.LoginActivity;
import com.meituan.epassport.modules.password.view.FindPassWordActivity;
import com.meituan.epassport.modules.reset.account.ChangeAccountActivity;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.modules.signup.view.SignUpActivity;
import com.meituan.epassport.network.RxSubscriber;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.callbacks.EpassportSignUpHook;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ELog;
import com.meituan.epassport.utils.ObservableUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * SDK entry
 */

public class EPassportSDK {

    /**
     * Set only by InjectManager inside install, so logout, bindPhone, both login methods and the
     * token refresh all depend on install having run.
     */
    @Inject
    EPassportApi mEPassportApi;

    public static final String TAG = "EPassportSDK";

    /**
     * Request body for accountLogin, kept as a field so the captcha retry can add its two keys and
     * resend the same login fields; accountLogin clears it at the start of each call.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    /**
     * Request body for mobileLogin, handled the same way: cleared per call, filled in the
     * appendParams function and extended with captcha keys on retry.
     */
    private Map<String, String> mMobileLoginMap = new HashMap<>();

    /**
     * Created lazily by getInstance; the constructor is private so this is the only instance.
     */
    private static EPassportSDK mInstance;
    /**
     * Read in accountLogin's success path to decide whether the account and password go into
     * history; mobileLogin does not check it.
     */
    private boolean isShowKeepPassword = false;

    private EPassportSDK() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static EPassportSDK getInstance() {
        if (mInstance == null) {
            synchronized (EPassportSDK.class) {
                if (mInstance == null) {
                    mInstance = new EPassportSDK();
                }
            }
        }
        return mInstance;
    }

    public boolean isShowKeepPassword() {
        return isShowKeepPassword;
    }

    /**
     * Whether to show the keep-password option
     * The default is false
     */
    public void showKeepPassword(boolean isShowKeepPassword) {
        // Keeps the SDK's own flag, which accountLogin reads, and the theme's flag in step; the
        // theme is whatever install last assigned to BizThemeManager.THEME.
        this.isShowKeepPassword = isShowKeepPassword;
        BizThemeManager.THEME.setShowKeepPwd(this.isShowKeepPassword);
    }

    /**
     * The SDK entry, injecting the theme and the parameters the app provides
     */
    public void install(@NonNull Context context, @NonNull EPassportTheme ePassportTheme,
                        @NonNull IRequiredParams requiredParams) {
        // The log flag, theme and parameter source are all held in static or singleton fields, so
        // calling install again replaces them for every caller.
        ELog.LOG_DEBUG = requiredParams.getLogDebug();
        BizThemeManager.THEME = ePassportTheme;

        InjectManager.getInstance(context).inject(this);
        AsyncFetchParam.getInstance().setParamInterface(requiredParams);
    }

    /**
     * Starts the login screen
     * Note: the locally cached user information is cleared first
     */
    @Deprecated
    public void login(@NonNull Context context) {
        // The deprecated overloads all use NEW_TASK plus CLEAR_TASK, which makes the login screen
        // the root of a fresh task and drops the existing back stack.
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
    }

    @Deprecated
    public void login(@NonNull Context context, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginCallback);
    }

    @Deprecated
    public void customLogin(@NonNull Context context, @NonNull Class<? extends BaseLoginActivity> targetLoginActivity,
                            @NonNull ILoginCallback loginCallback) {
        loginInterval(context, targetLoginActivity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginCallback);
    }

    @Deprecated
    public void customLogin(@NonNull Context context, @NonNull Class<? extends BaseLoginActivity> targetLoginActivity) {
        loginInterval(context, targetLoginActivity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
    }

    /**
     * Starts the login screen with the given intent flags (-1 adds none)
     */
    public void login(@NonNull Context context, int flags) {
        // Passing -1 adds no flags; passing 0 also adds nothing, since addFlags ORs in no bits.
        loginInterval(context, LoginActivity.class, flags, null);
    }

    public void login(@NonNull Context context, int flags, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, LoginActivity.class, flags, loginCallback);
    }

    public void customLogin(@NonNull Context context, @NonNull Class<? extends FragmentActivity> targetLoginActivity,
                            int flag, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, targetLoginActivity, flag, loginCallback);
    }

    public void customLogin(@NonNull Context context, @NonNull Class<? extends FragmentActivity> targetLoginActivity, int flag) {
        loginInterval(context, targetLoginActivity, flag, null);
    }

    /**
     * Universal Entry
     */
    private void loginInterval(Context context, @NonNull Class<? extends Activity> clz, int flag,
                               ILoginCallback loginCallback) {
        // A null callback leaves any callback already stored in AccountGlobal in place instead of
        // clearing it.
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }

        // The saved session is cleared before the screen opens, so it is gone even if the user
        // leaves the login screen without signing in.
        BizPersistUtil.clearUser(context);

        Intent intent = new Intent(context, clz);

        // -1 is the sentinel for no flags; as an int it has every bit set, so without this check
        // it would switch on every intent flag.
        if(flag != -1){
            intent.addFlags(flag);
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context, so a caller passing -1 should pass an Activity.
        context.startActivity(intent);
    }

    public void logout(@NonNull Context context, @NonNull ILogoutCallback logoutCallback) {
        // The server is only called when a token is stored; otherwise the failure callback runs at
        // once on the caller's thread with a fixed message.
        if (!TextUtils.isEmpty(BizPersistUtil.getToken(context))) {
            mEPassportApi.logout()
                    .compose(RxTransformer.handleResult())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxSubscriber<LogoutResult>(context) {
                        @Override
                        protected void onSuccess(LogoutResult logoutResult) {
                            // The local session is cleared only after the server confirms the
                            // logout; on failure the stored session is kept.
                            BizPersistUtil.clearUser(context);
                            logoutCallback.onLogoutSuccess();
                        }

                        @Override
                        protected void onFailure(BizApiException e) {
                            // The failure callback receives getShowMessage called with a fixed
                            // fallback string, not the exception itself.
                            logoutCallback.onLogoutFailure(e.getShowMessage("登出失败"));
                        }
                    });
        } else {
            logoutCallback.onLogoutFailure("您尚未登录");
        }
    }

    /**
     * User Registration
     */
    public void signUp(@NonNull Context context) {
        // Without account params in AccountGlobal the method does nothing and gives the caller no
        // signal.
        BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
        if (params != null) {
            Intent intent = new Intent(context, SignUpActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Registration with a callback for the user
     */
    public void signUp(@NonNull Context context, ISignUpCallback signUpCallback) {
        // The first callback stored wins: a new non-null callback is ignored while one is already
        // held.
        if (signUpCallback != null && AccountGlobal.INSTANCE.getSignUpCallback() == null) {
            AccountGlobal.INSTANCE.initSignUpCallback(signUpCallback);
        }
        signUp(context);
    }

    public void signUp(@NonNull Context context, EpassportSignUpHook impl) {
        // The hook is registered before the same path runs, so it is registered even when missing
        // account params stop the screen from opening.
        EpassportPlugins.getInstance().registerEpassportSignUpHook(impl);
        signUp(context);
    }

    /**
     * Change Account
     */
    public void modifyAccount(@NonNull Context context) {
        Intent intent = new Intent(context, ChangeAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Change Password
     */
    public void modifyPassword(@NonNull Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Find account
     */
    public void forgetAccount(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        // FindPassWordActivity serves both recovery flows; launch_type 1 selects this one and
        // forgetAccAndPwd passes 2.
        intent.putExtra("launch_type", 1);
        context.startActivity(intent);
    }

    /**
     * Retrieving accounts and passwords
     */

    public void forgetAccAndPwd(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", 2);
        context.startActivity(intent);
    }

    /**
     * Mobile Phone Binding
     */
    public Subscription bindPhone(@NonNull Context context) {
        // Fetches the current account's info, then picks the bind or rebind screen from the reply;
        // the returned Subscription lets the caller cancel the request.
        return ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<BizInfoResult>>>() {
                    @Override
                    public Observable<BizApiResponse<BizInfoResult>> call(String fingerprint, String uuid) {
                        // The params from AccountGlobal are used without a null check, unlike
                        // signUp, which checks them first.
                        BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                        params.setFingerPrint(fingerprint);
                        params.setUuid(uuid);
                        return mEPassportApi.getCurrentAccountInfo();
                    }
                })
                .compose(RxTransformer.<BizApiResponse<BizInfoResult>, BizInfoResult>handleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<BizInfoResult>(context) {
                    @Override
                    protected void onSuccess(BizInfoResult bizInfoResult) {
                        // The full result is stored globally before either screen starts, so it is
                        // in place whichever branch runs.
                        AccountGlobal.INSTANCE.setBindPhoneData(bizInfoResult);
                        // A bindMobile value of 1 opens the rebind screen with the intercode and
                        // phone as extras; any other value, such as 0, opens the plain bind screen
                        // with no extras.
                        if (bizInfoResult.getBindMobile() == 1) {
                            Intent intent = new Intent(context, RebindPhoneActivity.class);
                            intent.putExtra(BizConstants.INTER_CODE, bizInfoResult.getIntercode());
                            intent.putExtra(BizConstants.PHONE_NUM, bizInfoResult.getPhone());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, BindPhoneActivity.class);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException e) {

                    }
                });
    }


    /**
     * Mobile Phone Binding
     *
     * @param iBindPhoneCallback:Callback
     * @param backPressedCallback:Exit Control
     */
    public Subscription bindPhone(@NonNull Context context, IBindPhoneCallback iBindPhoneCallback,
                                  IBackPressedCallback backPressedCallback) {
        // As with sign-up, a stored callback is not replaced; these checks only fill empty slots.
        if (iBindPhoneCallback != null && AccountGlobal.INSTANCE.getBindPhoneCallback() == null) {
            AccountGlobal.INSTANCE.initBindPhoneCallback(iBindPhoneCallback);
        }
        if (backPressedCallback != null && AccountGlobal.INSTANCE.getBackPressedCallback() == null) {
            AccountGlobal.INSTANCE.initBackPressedCallback(backPressedCallback);
        }
        return bindPhone(context);
    }

    /**
     * LoginInfo
     * Account login
     */
    public Subscription accountLogin(
            final FragmentActivity activity, final AccountLoginInfo loginInfo, final ILoginCallback loginCallback) {
        // Clearing first removes captcha keys left by an earlier attempt, so a new login does not
        // send a stale captcha token.
        mAccountLoginMap.clear();
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }

        return ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
                    @Override
                    public Observable<BizApiResponse<User>> call(String fingerPrint, String uuid) {
                        BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                        accountParams.setFingerPrint(fingerPrint);
                        accountParams.setUuid(uuid);
                        // Login and password go through toString, and the numeric fields are
                        // turned into strings by concatenation; a partType of 2 is sent as "2".
                        mAccountLoginMap.put("login", loginInfo.getLogin().toString());
                        mAccountLoginMap.put("password", loginInfo.getPassword().toString());
                        mAccountLoginMap.put("part_type", loginInfo.getPartType() + "");
                        mAccountLoginMap.put("part_key", loginInfo.getPartKey() + "");
                        mAccountLoginMap.put("remember_password", loginInfo.getRememberPwd() + "");
                        return mEPassportApi.loginWithAccount(mAccountLoginMap);
                    }
                })
                .compose(RxTransformer.<BizApiResponse<User>>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        // Hands the error, the activity, the value 1 and a retry function to
                        // captchaErrorResume; the function resends the login with the captcha code
                        // and token and moves the new request back onto the io scheduler.
                        return BizErrorHelper.captchaErrorResume(throwable, activity, 1, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captchaCode, String captchaToken) {
                                // The captcha keys are added to the map that still holds the login
                                // fields from the first attempt, so the retry is the same request
                                // plus the captcha.
                                mAccountLoginMap.put("captcha_v_token", captchaToken);
                                mAccountLoginMap.put("captcha_code", captchaCode);
                                return mEPassportApi.loginWithAccount(mAccountLoginMap)
                                        .compose(RxTransformer.<BizApiResponse<User>>handleResumeResult())
                                        .subscribeOn(Schedulers.io());
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<BizApiResponse<User>>(activity) {
                    @Override
                    protected void onSuccess(BizApiResponse<User> response) {
                        User user = response.getData();
                        // The user is persisted before the callback runs, so getUser and getToken
                        // already see the new session inside onLoginSuccess.
                        BizPersistUtil.saveAccountInfo(activity, user);
                        //Save Account and Password to History
                        if (isShowKeepPassword) {
                            BizPersistUtil.saveAccountAndPwdToHistory(activity, loginInfo);
                            BizPersistUtil.saveAccountToHistory(activity, user.getLogin());
                        }
                        if (loginCallback != null) {
                            // The caller's own callback is invoked, then the global one is reset
                            // with the activity, on both success and failure.
                            loginCallback.onLoginSuccess(activity, user);
                            AccountGlobal.INSTANCE.resetLoginCallback(activity);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure(activity, e);
                            AccountGlobal.INSTANCE.resetLoginCallback(activity);
                        }
                    }
                });
    }

    /**
     * LoginInfo
     * Phone login
     */
    public Subscription mobileLogin(
            final FragmentActivity activity, final MobileLoginInfo mobileLoginInfo, final ILoginCallback loginCallback) {
        // Same flow as accountLogin, with its own map and the mobile endpoint.
        mMobileLoginMap.clear();
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }

        return ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
                    @Override
                    public Observable<BizApiResponse<User>> call(String fingerPrint, String uuid) {
                        BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                        accountParams.setFingerPrint(fingerPrint);
                        accountParams.setUuid(uuid);
                        mMobileLoginMap.put("mobile", mobileLoginInfo.getMobile().toString());
                        mMobileLoginMap.put("sms_code", mobileLoginInfo.getSmsCode().toString());
                        // The intercode and partType are sent as decimal strings by concatenation,
                        // so an intercode of 86 is sent as "86".
                        mMobileLoginMap.put("intercode", mobileLoginInfo.getInterCode() + "");
                        mMobileLoginMap.put("part_type", mobileLoginInfo.getPartType() + "");
                        return mEPassportApi.loginWithMobile(mMobileLoginMap);
                    }
                })
                .compose(RxTransformer.<BizApiResponse<User>>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        return BizErrorHelper.captchaErrorResume(throwable, activity, 1, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captchaCode, String captchaToken) {
                                mMobileLoginMap.put("captcha_v_token", captchaToken);
                                mMobileLoginMap.put("captcha_code", captchaCode);
                                return mEPassportApi.loginWithMobile(mMobileLoginMap)
                                        .compose(RxTransformer.<BizApiResponse<User>>handleResumeResult())
                                        .subscribeOn(Schedulers.io());
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<BizApiResponse<User>>(activity) {
                    @Override
                    protected void onSuccess(BizApiResponse<User> response) {
                        User user = response.getData();
                        BizPersistUtil.saveAccountInfo(activity, user);
                        // Unlike accountLogin, the login is always saved to history, whatever the
                        // keep-password flag says.
                        BizPersistUtil.saveAccountToHistory(activity, user.getLogin());
                        if (loginCallback != null) {
                            loginCallback.onLoginSuccess(activity, user);
                            AccountGlobal.INSTANCE.resetLoginCallback(activity);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure(activity, e);
                            AccountGlobal.INSTANCE.resetLoginCallback(activity);
                        }
                    }
                });
    }

    /**
     * Get Information After Login
     */
    public User getUser(@NonNull Context context) {
        return BizPersistUtil.getUser(context);
    }

    public String getToken(@NonNull Context context) {
        // Current time in seconds, compared against the stored refresh and expiry times.
        long timeStamp = System.currentTimeMillis() / 1000;
        //Refresh in the background once the refresh time has passed but the token has not yet expired
        if (timeStamp > BizPersistUtil.getRefreshIn(context) && timeStamp < BizPersistUtil.getExpireIn(context)) {
            // Worked case: with refreshIn 1000, expireIn 2000 and now 1500, a background refresh
            // starts and this call still returns the old token; at now 2500 no refresh runs and
            // the stored token is returned unchanged.
            asyncRefreshToken(context);
        }
        return BizPersistUtil.getToken(context);
    }

    /**
     * Synchronization Network Request
     */
    private RefreshToken syncRefreshToken(final Context context) {
        // Blocks the calling thread until the refresh finishes on the io scheduler; any error, or
        // a stream that ends empty, gives the default token built here, so the result is never
        // null.
        final RefreshToken refreshTokenErrorReturn = generateDefaultErrorToken(context);

        return ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<RefreshToken>>>() {
                    @Override
                    public Observable<BizApiResponse<RefreshToken>> call(String fingerPrint, String uuid) {
                        BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                        accountParams.setFingerPrint(fingerPrint);
                        accountParams.setUuid(uuid);
                        Map<String, String> map = new HashMap<>();
                        map.put("access_token", BizPersistUtil.getToken(context));
                        map.put("refresh_token", BizPersistUtil.getRefreshToken(context));
                        return mEPassportApi.refreshToken(map);
                    }
                })
                .compose(RxTransformer.<BizApiResponse<RefreshToken>, RefreshToken>handleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.immediate())
                .onErrorReturn(new Func1<Throwable, RefreshToken>() {
                    @Override
                    public RefreshToken call(Throwable throwable) {
                        return refreshTokenErrorReturn;
                    }
                })
                .toBlocking()
                .firstOrDefault(refreshTokenErrorReturn);
    }

    private RefreshToken generateDefaultErrorToken(Context context) {
        // Marked as an error return but carrying the currently stored access token, so a caller
        // that ignores the flag still holds the existing token.
        RefreshToken refreshToken = new RefreshToken();
        refreshToken.setErrorReturn(true);
        refreshToken.setAccessToken(BizPersistUtil.getToken(context));
        return refreshToken;
    }

    /**
     * Asynchronous Network Request
     */
    private void asyncRefreshToken(final Context context) {
        // The Subscription is not returned or kept, so this refresh cannot be cancelled; each
        // getToken call inside the refresh window starts another one.
        ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<RefreshToken>>>() {
                    @Override
                    public Observable<BizApiResponse<RefreshToken>> call(String fingerPrint, String uuid) {
                        BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                        accountParams.setFingerPrint(fingerPrint);
                        accountParams.setUuid(uuid);
                        Map<String, String> map = new HashMap<>();
                        map.put("access_token", BizPersistUtil.getToken(context));
                        map.put("refresh_token", BizPersistUtil.getRefreshToken(context));
                        return mEPassportApi.refreshToken(map);
                    }
                })
                .compose(RxTransformer.<BizApiResponse<RefreshToken>, RefreshToken>handleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<RefreshToken>(context) {
                    @Override
                    protected void onSuccess(RefreshToken refreshToken) {
                        // The new tokens are written to storage here, so only later getToken calls
                        // see them.
                        BizPersistUtil.refreshToken(context, refreshToken);
                    }

                    @Override
                    protected void onFailure(BizApiException fail) {
                        // On failure only a log line is written; stored tokens are untouched, and
                        // the next getToken inside the window tries again.
                        Log.e(TAG, "asyncRefreshToken fail,exception=" + fail.getShowMessage());
                    }
                });
    }

    public String getLogin(@NonNull Context context) {
        return BizPersistUtil.getLogin(context);
    }

    /**
     * Weak passwords
     */
    public int isWeakPassword(@NonNull Context context) {
        return BizPersistUtil.isWeakPassword(context);
    }

    /**
     * It is used to clean up user information when exiting
     */
    public void clearUser(@NonNull Context context) {
        BizPersistUtil.clearUser(context);
    }

    /**
     * Beta Environment
     */
    public void setBetaEnv(boolean betaEnv) {
        // Writes the static host and scheme: beta uses the beta host over http, otherwise the
        // production host over https.
        BizHostInterceptor.HOST = betaEnv ? "auth-beta.example" : "auth.example";
        BizHostInterceptor.SCHEME = betaEnv ? "http" : "https";
    }

    public void setHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://")) {
                BizHostInterceptor.SCHEME = "https";
                BizHostInterceptor.HOST = url.substring("https://".length());
            } else {
                BizHostInterceptor.SCHEME = "http";
                BizHostInterceptor.HOST = url.startsWith("http://") ? url.substring("http://".length()) : url;
            }
        }
    }

    /**
     * Sets the login callback
     */
    public void setLoginCallback(ILoginCallback loginCallback) {
        // A null callback is ignored, so it cannot be used to clear the stored one.
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }
    }

    /**
     * Whether to show the tenant input
     */
    public void showTenantInput(boolean isShow) {
        // Writes to the theme that install assigned, so install must come first.
        BizThemeManager.THEME.setShowTenant(isShow);
    }

    /**
     * Binding tenants
     */
    public void bindTenantId(Context context) {
        BizPersistUtil.bindTenantId(context);
    }

    /**
     * Exit tenants
     */
    public void unbindTenantId(Context context) {
        BizPersistUtil.unbindTenantId(context);
    }

    /**
     * Setting Epassport Account Login Hooks
     */
    public void registerEpassportAccountLoginHook(EpassportAccountLoginHook impl) {
        // Only registers the hook with the shared plugin registry; the SDK does not read it here.
        EpassportPlugins.getInstance().registerEpassportLoginHook(impl);
    }

    /**
     * Unregister Epassport Account Login Hooks
     */
    public void unregisterEpassportAccountLoginHook(){
        EpassportPlugins.getInstance().unregisterEpassportLoginHook();
    }

    /**
     * Receives the data from the account form or the phone form when the matching login button is
     * pressed.
     */
    public interface LoginBtnClickListener {
        void onAccountLoginClick(AccountLoginInfo loginInfo);

        void onMobileLoginClick(MobileLoginInfo mobileLoginInfo);
    }

    /**
     * Binding Callback after Login Successfully
     */
    public interface ILoginCallback {
        /**
         * accountLogin and mobileLogin call these with the activity they were given; the stored
         * global callback is reset right after.
         */
        void onLoginSuccess(FragmentActivity context, User user);

        void onLoginFailure(FragmentActivity context, BizApiException e);
    }

    /**
     * Registration callback interface
     */
    public interface ISignUpCallback {
        /**
         * Stored once in AccountGlobal by signUp; later registrations are ignored while one is
         * held.
         */
        void onSignUpSuccess(FragmentActivity context, User user);

        void onSignUpFailure(FragmentActivity context, Throwable throwable);
    }

    /**
     * Binding Callback after logout
     */
    public interface ILogoutCallback {
        /**
         * onLogoutFailure gets a display string; with no stored token it is called without any
         * network request.
         */
        void onLogoutSuccess();

        void onLogoutFailure(String emsg);
    }

    /**
     * Mobile Binding Callback
     */
    public interface IBindPhoneCallback {
        /**
         * The phone number is passed separately from the BizInfoResult.
         */
        void onBindPhoneSuccess(FragmentActivity context, BizInfoResult bizInfoResult, String phone);

        void onBindPhoneFailure(FragmentActivity context, Throwable throwable);
    }

    /**
     * Jump Back Key Callback
     */
    public interface IBackPressedCallback {
        /**
         * Stored in AccountGlobal by bindPhone only when no back-press callback is held yet.
         */
        void onBackPressed(FragmentActivity context, BizInfoResult bizInfoResult);
    }


    /**
     * Parameters the caller needs to pass in
     */
    public interface IRequiredParams {


        /**
         * Application version name
         */
        String getAppVersion();

        /**
         * Service phone number
         */
        String getBizServicePhone();

        /**
         * Agreed secret key
         */
        String getAppSecret();

        /**
         * Unique authorized app
         */
        String getAppKey();

        /**
         * Fingerprint
         *
         * @throws IOException
         */
        String getFingerPrint() throws IOException;

        /**
         * UUID
         *
         * @throws IOException
         */
        String getUUID() throws IOException;

        /**
         * partType
         */
        int getPartType();

        /**
         * Full view background source
         */
        int getBgSource();

        /**
         * Whether to print logs
         */
        boolean getLogDebug();
    }
}
