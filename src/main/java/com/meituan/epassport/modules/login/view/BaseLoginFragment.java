/*
 * Gives login fragments one shared way to report a login outcome to the global callback held by
 * AccountGlobal, with a toast when no callback is registered. The weak-password path takes two
 * steps: redirectToChangePwd opens ChangePwdActivity with request code 1000, and onActivityResult
 * then clears the weak-password flag and reports success with the user read back from storage.
 * loginFailure and the weak-password success reset the global callback after calling it;
 * loginSuccess leaves it registered.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Intent;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ToastUtil;

/**
 * 登录Fragment的公共基类，统一处理登录结果回调与弱密码跳转
 */

public class BaseLoginFragment extends BaseFragment {

    //检测是否为弱密码的请求码
    private static final int REQUEST_WEAK_PASSWORD = 1000;

    //业务设置的登录按钮点击监听
    protected EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;

    /**
     * 随业务可自行选配,不设置则用默认
     *
     * @param loginBtnClickListener 登录按钮点击事件
     */
    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        mLoginBtnClickListener = loginBtnClickListener;
    }

    /**
     * Passes the hosting activity and the user to the callback; unlike loginFailure, the callback
     * is not reset here.
     */
    public void loginSuccess(User user) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(getActivity(), user);
        } else {
            ToastUtil.show(getActivity(), "登录失败,请稍后重试");
        }
    }

    public void loginFailure(Throwable throwable) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The raw Throwable goes through BizExceptionHandler before the callback sees it, and
            // the callback is reset afterwards with the same activity.
            loginCallback.onLoginFailure(getActivity(), BizExceptionHandler.handleException(throwable));
            AccountGlobal.INSTANCE.resetLoginCallback(getActivity());
        } else {
            ToastUtil.show(getActivity(), "登录失败,请稍后重试");
        }
    }

    /**
     * 弱密码登陆跳转
     */
    public void redirectToChangePwd() {
        Intent intent = new Intent(getContext(), ChangePwdActivity.class);
        // The extra tells ChangePwdActivity that it was opened from the weak-password path.
        intent.putExtra("from_weak_pw", true);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_WEAK_PASSWORD);
    }


    public void forgetAccOrPwd() {
        FindAccountChoiceDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass; a cancelled change, or one that returns no data, leaves both
        // the weak-password flag and the callback untouched.
        if (data != null && requestCode == REQUEST_WEAK_PASSWORD && resultCode == Activity.RESULT_OK) {
            //密码已修改，清除弱密码标记
            BizPersistUtil.changeIsWeakPassword(getContext(),0);
            //处理loginCallBack
            EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
            if (loginCallback != null) {
                // The user comes from BizPersistUtil because the fragment keeps no user of its own
                // between the login and the password change.
                loginCallback.onLoginSuccess(getActivity(), BizPersistUtil.getUser(getContext()));
                AccountGlobal.INSTANCE.resetLoginCallback(getActivity());
            } else {
                ToastUtil.show(getActivity(), "登录失败,请稍后重试");
            }
        }
    }

}
