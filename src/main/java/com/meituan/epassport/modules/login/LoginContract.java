/*
 * Defines the login screen shared by account and mobile sign-in: the page calls Presenter with
 * form data and the presenter answers through View, which also carries BaseView's progress,
 * captcha and toast methods.
 */
package com.meituan.epassport.modules.login;

import android.content.Intent;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;

/**
 * The login screen with account and mobile forms, and its presenter.
 */
public interface LoginContract {

    interface View extends BaseView {
        /**
         * LoginPresenter passes the seconds left, counting down to 0 once per second.
         */
        void countdown(int leftSeconds);

        void smsAlreadySend();

        void loginSuccess(User user);

        void loginFailure(Throwable throwable);

        void redirectToChangePwd();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void saveAccountInfo(User user);

        /**
         * Called after every successful login with the login name from the returned User.
         */
        void saveAccountToHistory(String login);

        void startSmsVerifyActivity(String login, String password, String maskMobile, String partKey);
    }

    interface Presenter {
        void doLoginWithAccount(AccountLoginInfo loginInfo);

        void doLoginWithMobile(MobileLoginInfo loginInfo);

        void sendRetrieveCode(RetrieveInfo retrieveInfo);

        void unSubscribe();
    }
}
