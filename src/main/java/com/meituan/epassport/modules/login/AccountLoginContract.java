/*
 * Defines how the account login page and its presenter talk: the page hands an AccountLoginInfo to
 * the presenter, which reports progress and outcome back through View.
 */
package com.meituan.epassport.modules.login;

import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;

/**
 * The account login page and its presenter.
 */
public interface AccountLoginContract {

    interface View {
        void showProgress(boolean show);

        boolean isChecked();

        void loginSuccess(User user);

        void loginFailure(Throwable throwable);

        /**
         * AccountLoginPresenter calls this instead of loginSuccess when the user's weakPassword is
         * 1.
         */
        void redirectToChangePwd();

        void saveAccountInfo(User user);

        void savePwdInfo(AccountLoginInfo accountLoginInfo);

        void startSmsVerifyActivity(String login, String password, String maskMobile, String partKey);
    }

    interface Presenter {
        void doLoginWithAccount(AccountLoginInfo loginInfo);

        void unSubscribe();
    }
}
