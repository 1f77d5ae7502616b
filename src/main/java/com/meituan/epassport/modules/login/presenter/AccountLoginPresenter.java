/*
 * Sends an account-and-password login to the account service on the io scheduler and delivers the
 * outcome to the view on the main thread. The request map is built from the form, the call is
 * wrapped by ObservableUtil.appendParams and unwrapped by RxTransformer.handleResult, and a result
 * saves account and password before routing the user. mEPassportApi must be filled by
 * InjectManager.inject before doLoginWithAccount, and unSubscribe drops any request still running.
 */
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Signs in with account and password through the account service.
 */
public class AccountLoginPresenter implements AccountLoginContract.Presenter {
    /**
     * Package-visible and non-final so InjectManager can set it by reflection.
     */
    @Inject
    EPassportApi mEPassportApi;

    private final AccountLoginContract.View mView;
    private final SchedulerProvider mSchedulers;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public AccountLoginPresenter(AccountLoginContract.View view, SchedulerProvider schedulers) {
        mView = view;
        mSchedulers = schedulers;
    }

    @Override
    public void doLoginWithAccount(final AccountLoginInfo info) {
        final Map<String, String> map = new HashMap<>();
        map.put("login", String.valueOf(info.getLogin()));
        map.put("password", String.valueOf(info.getPassword()));
        map.put("part_type", info.getPartType() + "");
        // String concatenation turns a null part key into "null".
        map.put("part_key", info.getPartKey() + "");
        map.put("remember_password", info.getRememberPwd() + "");
        // Progress is shown before subscribing and hidden in both onError and onNext, so it clears
        // whichever way the call ends.
        mView.showProgress(true);
        mSubscriptions.add(ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerprint, String uuid) {
                // The request is built only when this factory is invoked, reading the map as it
                // stands then.
                return mEPassportApi.loginWithAccount(map);
            }
        })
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
                        // Saves the form as entered, password included, before the weak-password
                        // check, so it is kept on both paths.
                        mView.savePwdInfo(info);
                        if (user.getWeakPassword() == 1) {
                            mView.redirectToChangePwd();
                        } else {
                            mView.loginSuccess(user);
                        }
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // Unlike unsubscribe, clear leaves the composite usable, so later logins can still be
        // added.
        mSubscriptions.clear();
    }
}
