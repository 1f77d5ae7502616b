/*
 * Runs account login, mobile login and SMS code requests against the account service for
 * LoginContract.View. Both logins build a parameter map and feed the same login pipeline, which
 * moves work to io, results to the main thread and routes the user by weakPassword. A successful
 * SMS request starts a per-second countdown on the view. Every subscription goes into one
 * CompositeSubscription, so unSubscribe stops requests and countdowns alike; mEPassportApi must be
 * set by InjectManager.inject first.
 */
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.modules.login.LoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Signs in with an account or a mobile code through the account service, and sends SMS codes.
 */
public class LoginPresenter implements LoginContract.Presenter {
    /** Seconds before another SMS code may be asked for. */
    static final int SMS_WAIT_SECONDS = 60;

    /**
     * Set by reflection through InjectManager and null until then.
     */
    @Inject
    EPassportApi mEPassportApi;

    private final LoginContract.View mView;
    private final SchedulerProvider mSchedulers;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public LoginPresenter(LoginContract.View view, SchedulerProvider schedulers) {
        mView = view;
        mSchedulers = schedulers;
    }

    @Override
    public void doLoginWithAccount(AccountLoginInfo info) {
        final Map<String, String> map = new HashMap<>();
        map.put("login", String.valueOf(info.getLogin()));
        map.put("password", String.valueOf(info.getPassword()));
        map.put("part_type", info.getPartType() + "");
        // Unlike AccountLoginPresenter, this path does not save the password after success; only
        // the account and its login name are kept.
        map.put("part_key", info.getPartKey() + "");
        map.put("remember_password", info.getRememberPwd() + "");
        login(ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerprint, String uuid) {
                return mEPassportApi.loginWithAccount(map);
            }
        }));
    }

    @Override
    public void doLoginWithMobile(MobileLoginInfo info) {
        final Map<String, String> map = new HashMap<>();
        // Keys differ from the account path: mobile, sms_code and intercode; with defaults the
        // intercode is "86".
        map.put("mobile", String.valueOf(info.getMobile()));
        map.put("sms_code", String.valueOf(info.getSmsCode()));
        map.put("intercode", info.getInterCode() + "");
        map.put("part_type", info.getPartType() + "");
        login(ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerprint, String uuid) {
                return mEPassportApi.loginWithMobile(map);
            }
        }));
    }

    private void login(Observable<BizApiResponse<User>> request) {
        // Shown before subscribing; onError and onNext both hide it, and onCompleted does nothing
        // because onNext already did.
        mView.showProgress(true);
        mSubscriptions.add(request
                .compose(RxTransformer.<BizApiResponse<User>, User>handleResult())
                .subscribeOn(mSchedulers.io())
                .observeOn(mSchedulers.ui())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showProgress(false);
                        mView.loginFailure(e);
                    }

                    @Override
                    public void onNext(User user) {
                        mView.showProgress(false);
                        mView.saveAccountInfo(user);
                        // Records the login name from the returned User, not from the form, so
                        // mobile logins add to the history too.
                        mView.saveAccountToHistory(user.getLogin());
                        // Only the exact value 1 counts as weak; any other value reports success.
                        if (user.getWeakPassword() == 1) {
                            mView.redirectToChangePwd();
                        } else {
                            mView.loginSuccess(user);
                        }
                    }
                }));
    }

    /**
     * Asks for an SMS code; once sent, the button counts down SMS_WAIT_SECONDS.
     */
    @Override
    public void sendRetrieveCode(RetrieveInfo info) {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", info.getMobile());
        map.put("intercode", info.getIntercode() + "");
        map.put("part_type", info.getPartType() + "");
        // No progress is shown for this request; a failure only shows a toast.
        mSubscriptions.add(ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<Object>>>() {
            @Override
            public Observable<BizApiResponse<Object>> call(String fingerprint, String uuid) {
                return mEPassportApi.sendLoginSmsCode(map);
            }
        })
                .compose(RxTransformer.<BizApiResponse<Object>, Object>handleResult())
                .subscribeOn(mSchedulers.io())
                .observeOn(mSchedulers.ui())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is converted by BizExceptionHandler and shown as a toast; the
                        // literal handed to getShowMessage is this screen's send-failure text.
                        mView.showToast(BizExceptionHandler.handleException(e).getShowMessage("验证码发送失败"));
                    }

                    @Override
                    public void onNext(Object o) {
                        // The view hears the code was sent before the countdown starts, and its
                        // first countdown value arrives one second later.
                        mView.smsAlreadySend();
                        countdown();
                    }
                }));
    }

    private void countdown() {
        // interval emits 0, 1, 2 and so on, the first after one second; take keeps 60 of them and
        // the stream then completes.
        mSubscriptions.add(Observable.interval(1, TimeUnit.SECONDS, mSchedulers.io())
                .take(SMS_WAIT_SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // Turns the tick into seconds left: tick 0 gives 59 and tick 59 gives 0,
                        // so the view reaches 0 after 60 seconds.
                        return SMS_WAIT_SECONDS - 1 - tick.intValue();
                    }
                })
                .observeOn(mSchedulers.ui())
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer left) {
                        mView.countdown(left);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // Stops both pending requests and running countdowns while keeping the composite reusable
        // for later calls.
        mSubscriptions.clear();
    }
}
