package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.LoginContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.LoginPresenter;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.RegularUtils;

import java.util.Locale;

/**
 * Login with a phone number and the SMS code sent to it.
 */
public class MobileLoginFragment extends BaseLoginFragment implements LoginContract.View {

    private LoginContract.Presenter mPresenter;
    private TextView mTvCountryCode;
    private TextView mTvPhone;
    private TextView mTvMsgCode;
    private Button mBtnSentMsgCode;

    public static MobileLoginFragment newInstance(String loginBtnTxt, EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(bundle);
        fragment.mLoginBtnClickListener = loginBtnClickListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = new LoginPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(getContext()).inject(mPresenter);

        view.findViewById(R.id.biz_container_country).setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
        mTvCountryCode = (TextView) view.findViewById(R.id.biz_tv_country_code);
        mTvPhone = (TextView) view.findViewById(R.id.biz_tv_phone);
        mTvMsgCode = (TextView) view.findViewById(R.id.biz_tv_msgcode);
        mBtnSentMsgCode = (Button) view.findViewById(R.id.biz_btn_getCode);
        Button loginBtn = (Button) view.findViewById(R.id.biz_login_btn_mobile);
        String loginBtnTxt = getArguments() == null ? null : getArguments().getString("loginBtnTxt");
        if (loginBtnTxt != null) {
            loginBtn.setText(loginBtnTxt);
        }
        loginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        view.findViewById(R.id.biz_mobile_login_warning_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetAccOrPwd();
            }
        });

        mBtnSentMsgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mTvPhone.getText().toString();
                if (!RegularUtils.isMobileSimple(phone)) {
                    showToast("请输入正确的手机号");
                    return;
                }
                RetrieveInfo info = new RetrieveInfo();
                info.setMobile(phone);
                info.setIntercode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                info.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                mPresenter.sendRetrieveCode(info);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mTvPhone.getText()) || TextUtils.isEmpty(mTvMsgCode.getText())) {
                    return;
                }
                MobileLoginInfo info = new MobileLoginInfo();
                info.setMobile(mTvPhone.getText());
                info.setSmsCode(mTvMsgCode.getText());
                info.setInterCode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                info.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                if (mLoginBtnClickListener != null) {
                    mLoginBtnClickListener.onMobileLoginClick(info);
                } else {
                    mPresenter.doLoginWithMobile(info);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    @Override
    public void countdown(int leftSeconds) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), "%ds后重试", leftSeconds));
        if (leftSeconds == 0) {
            mBtnSentMsgCode.setText(R.string.biz_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.biz_retrieve_code_send);
        mBtnSentMsgCode.setEnabled(false);
    }

    @Override
    public void saveAccountInfo(User user) {
        BizPersistUtil.saveAccountInfo(getContext(), user);
    }

    @Override
    public void saveAccountToHistory(String login) {
        BizPersistUtil.saveAccountToHistory(getContext(), login);
    }

    @Override
    public void startSmsVerifyActivity(String login, String password, String maskMobile, String partKey) {
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", maskMobile);
        intent.putExtra("partKey", partKey);
        startActivity(intent);
        getActivity().finish();
    }
}
