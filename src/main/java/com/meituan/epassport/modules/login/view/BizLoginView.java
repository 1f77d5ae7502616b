/*
 * Builds a themed login screen offering account/password login, mobile/SMS-code login, or both as
 * pages of a ViewPager with tabs, and passes login requests to a LoginContract presenter. The
 * constructor creates and injects the presenter, then initView inflates the frame, binds each
 * chosen area's widgets, and wires RxBinding streams. Those streams enable buttons, toggle clear
 * icons and popups, and turn button clicks into login-info objects for the presenter. Contract
 * callbacks such as countdown, loginSuccess and redirectToChangePwd update the SMS button, persist
 * user data, open follow-up screens and invoke the globally registered login callback. Theme flags
 * from BizThemeManager.THEME decide which areas, fields and popups exist, so widget fields of an
 * area that was not inflated stay null.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFrameLayout;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.LoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.LoginPresenter;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.KeyboardStatusDetector;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

@Deprecated
public class BizLoginView extends BaseFrameLayout implements LoginContract.View {
    /**
     * Request code used when starting the change-password screen for a weak password;
     * onActivityResult only acts on results carrying this code.
     */
    private static final int REQUEST_WEAK_PASSWORD = 1000;

    /**
     * Theme read once in initView; it decides the login type, logo, button drawable and whether
     * the region-code row is shown.
     */
    private EPassportTheme mTheme;

    private CustomLoginPagerAdapter mLoginPagerAdapter;

    ViewPager mViewPager;
    TabLayout mTabLayout;
    ViewGroup mVGLogo;
    private ViewGroup mVGMain;
    ImageView mIvAppLogo;

    /**
     * Mobile-area widgets, bound in initMobileArea; they stay null when the theme's login type has
     * no mobile page.
     */
    ViewGroup mVGCountry;
    ViewGroup mVGPhone;
    ViewGroup mVGMsgCode;
    private ImageView mIvCountryArrow;


    TextView mTvCountryLeft;
    TextView mTvPhoneLeft;
    TextView mTvMsgCodeLeft;

    ImageView mIvClearPhone;
    ImageView mIvClearMsgCode;

    /**
     * Shows the chosen country entry; its current text is converted by AccountUtils.getI18nCode
     * whenever retrieve or mobile-login info is built.
     */
    TextView mTvCountryCode;
    AutoCompleteTextView mTvPhone;
    AutoCompleteTextView mTvMsgCode;

    Button mBtnSentMsgCode;
    Button mMobileLoginBtn;
    private Button mAccountLoginBtn;

    /**
     * Loaded in configAccountAreaWithAttrs. Null hides the history arrow. A non-null but empty
     * list shows the arrow but builds neither the popup nor its click subscription, so tapping it
     * does nothing.
     */
    private List<String> mAccountHistoryList;
    private ImageView mIvLoginHistoryArrow;

    /**
     * Built only when the history list is non-empty and null otherwise, which is why
     * showHistoryListPopupWindow checks it before showing.
     */
    private ListPopupWindow mHistoryListPopup;
    private PopupListAdapter mHistoryListAdapter;

    /**
     * Anchored to the country row; null unless the theme shows the region code.
     */
    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;

    private LoginContract.Presenter mPresenter;
    private TextView mAccLoginWarningTv;
    TextView mMobileLoginWarningTv;

    /**
     * The same listener goes to both warning texts. Either field is null when its area was not
     * inflated for the theme's login type, hence the checks; it only has an effect after
     * construction, once initView has bound the fields.
     */
    public void setForgetAccountListener(OnClickListener listener) {
        if (mAccLoginWarningTv != null) {
            mAccLoginWarningTv.setOnClickListener(listener);
        }
        if (mMobileLoginWarningTv != null) {
            mMobileLoginWarningTv.setOnClickListener(listener);
        }
    }

    public BizLoginView(Context context) {
        this(context, null);
    }

    public BizLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The FragmentActivity check lets loginSuccess, loginFailure and onActivityResult cast
     * getContext() without failing. The presenter is created and injected before initView, because
     * initView wires click streams whose subscribers call mPresenter.
     */
    public BizLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("The Context Attached by BizLoginView must extends FragmentActivity!");
        }
        mPresenter = new LoginPresenter(this, SchedulerProvider.getInstance());
        //强制注入
        InjectManager.getInstance(getContext()).inject(mPresenter);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root
        // parameters are resolved against this view before it joins it.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.biz_login_view, this, false);
        addView(contentView);


        mTheme = BizThemeManager.THEME;

        //初始化界面
        initFrame(contentView);

        //根据不同的参数进行 View 的显示
        List<View> loginViewList = new ArrayList<>();
        // Each case calls initXArea before configXAreaWithAttrs: init binds the widget fields and
        // config reads them and wires the streams. Single-area types hide the tab bar. The two
        // combined types differ only in page order, e.g. MOBILE_ACCOUNT puts the mobile page at
        // index 0 and the account page at 1.
        EPassportTheme.LoginType loginType = mTheme.getLoginType();
        switch (loginType) {
            case ACCOUNT:
                View accountLayout = inflater.inflate(R.layout.biz_account_login, contentView, false);
                initAccountArea(accountLayout);
                configAccountAreaWithAttrs();
                loginViewList.add(accountLayout);
                mTabLayout.setVisibility(GONE);
                break;
            case MOBILE:
                View mobileLayout = inflater.inflate(R.layout.biz_mobile_login, contentView, false);
                initMobileArea(mobileLayout);
                configMobileAreaWithAttrs();
                loginViewList.add(mobileLayout);
                mTabLayout.setVisibility(GONE);
                break;
            case ACCOUNT_MOBILE:

                accountLayout = inflater.inflate(R.layout.biz_account_login, contentView, false);
                mobileLayout = inflater.inflate(R.layout.biz_mobile_login, contentView, false);

                initAccountArea(accountLayout);
                initMobileArea(mobileLayout);
                configAccountAreaWithAttrs();
                configMobileAreaWithAttrs();

                loginViewList.add(accountLayout);
                loginViewList.add(mobileLayout);

                mTabLayout.setVisibility(VISIBLE);
                break;
            case MOBILE_ACCOUNT:
                accountLayout = inflater.inflate(R.layout.biz_account_login, contentView, false);
                mobileLayout = inflater.inflate(R.layout.biz_mobile_login, contentView, false);

                initAccountArea(accountLayout);
                initMobileArea(mobileLayout);
                configAccountAreaWithAttrs();
                configMobileAreaWithAttrs();

                loginViewList.add(mobileLayout);
                loginViewList.add(accountLayout);

                mTabLayout.setVisibility(VISIBLE);
                break;
        }

        // The adapter is set before setupWithViewPager, which builds the tabs from the pager's
        // adapter pages.
        mLoginPagerAdapter = new CustomLoginPagerAdapter(loginViewList);
        mViewPager.setAdapter(mLoginPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // A logo resource id above zero shows the logo container with that drawable; zero or a
        // negative id hides the container.
        if (mTheme.getLogoResId() > 0) {
            mVGLogo.setVisibility(VISIBLE);
            mIvAppLogo.setBackgroundResource(mTheme.getLogoResId());
        } else {
            mVGLogo.setVisibility(GONE);
        }

        // When the keyboard appears, the logo and main containers both slide up by the logo's
        // height over 100 ms. For example, a 120 px logo gives translationY -120 for both, back to
        // 0 when the keyboard hides. Open popups are dismissed because their anchor rows move with
        // the animation.
        KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();
        keyboardStatusDetector.registerView(this)
                .setmVisibilityListener(new KeyboardStatusDetector.KeyboardVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean keyboardVisible) {
                        mVGLogo.animate().translationY(keyboardVisible ? -mVGLogo.getHeight() : 0).setDuration(100);
                        mVGMain.animate().translationY(keyboardVisible ? -mVGLogo.getHeight() : 0).setDuration(100);
                        if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
                            mCountryListPopup.dismiss();
                        }
                        if (mHistoryListPopup != null && mHistoryListPopup.isShowing()) {
                            mHistoryListPopup.dismiss();
                        }
                    }
                });
    }

    /**
     * Delegates to the presenter's unSubscribe; nothing in this class calls it, so the host must
     * invoke it.
     */
    public void unSubscribeObservables() {
        mPresenter.unSubscribe();
    }


    /**
     * Account-area widgets, bound in initAccountArea; they stay null when the theme's login type
     * has no account page.
     */
    ImageView mIvClearUsername;
    ImageView mIvClearPassword;
    ImageView mIvClearTenant;

    AutoCompleteTextView mTvTenant;
    AutoCompleteTextView mTvUsername;
    AutoCompleteTextView mTvPassword;

    ViewGroup mVGTenant;
    ViewGroup mVGUsername;
    ViewGroup mVGPassword;

    TextView mTvTenantLeft;
    TextView mTvUsernameLeft;
    TextView mTvPasswordLeft;

    ToggleButton mTBPwdEye;

    /**
     * 配置 Account 相关的显示逻辑
     */
    private void configAccountAreaWithAttrs() {
        mVGTenant.setVisibility(BizThemeManager.THEME.isShowTenant() ? View.VISIBLE : View.GONE);
        mAccountLoginBtn.setBackgroundResource(mTheme.getBtnDrawable());

        // 历史登录的内容
        mAccountHistoryList = BizPersistUtil.getHistoryList(getContext());
        // Loaded here, before handleAccountInteraction, because that method reads this list to
        // decide whether to build the history popup.
        if (mAccountHistoryList != null) {
            mIvLoginHistoryArrow.setVisibility(VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(GONE);
        }

        handleAccountInteraction();
    }

    /**
     * Wires the account page: clear icons, Enter-to-submit, the optional tenant field, the history
     * popup, the password-visibility toggle, login-button enabling and the click-to-request
     * stream. tenantTextChangeOb stays null unless the theme shows the tenant row.
     */
    private void handleAccountInteraction() {
        Observable<CharSequence> tenantTextChangeOb = null;
        Observable<CharSequence> usernameTextChangeOb = RxTextView.textChanges(mTvUsername);
        Observable<CharSequence> passwordTextChangeOb = RxTextView.textChanges(mTvPassword);

        Observable<Boolean> usernameFocusOb = RxView.focusChanges(mTvUsername);
        Observable<Boolean> passwordFocusOb = RxView.focusChanges(mTvPassword);

        // handle account&password should clear
        ObservableUtil.handleClearBtn(mIvClearUsername, usernameTextChangeOb, usernameFocusOb);
        ObservableUtil.handleClearBtn(mIvClearPassword, passwordTextChangeOb, passwordFocusOb);

        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);



        // Enter on the password field clicks the account login button; only ACTION_DOWN counts, so
        // one press submits once, and returning false lets the event continue. performClick runs
        // the click listener even while the button is disabled, which is why the request stream
        // below filters out empty fields.
        mTvPassword.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mAccountLoginBtn.performClick();
                }
                return false;
            }
        });

        // Tenant streams are created only when the row is visible; tenantTextChangeOb set here
        // feeds both combinations below.
        if (BizThemeManager.THEME.isShowTenant()) {
            tenantTextChangeOb = RxTextView.textChanges(mTvTenant);
            Observable<Boolean> tenantFocusOb = RxView.focusChanges(mTvTenant);
            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantTextChangeOb, tenantFocusOb);
        }

        // handle history popup
        if (mAccountHistoryList != null && mAccountHistoryList.size() > 0) {
            mHistoryListAdapter = new PopupListAdapter(getContext(),
                    PopupListAdapter.transform(mAccountHistoryList, false));

            mHistoryListPopup = new ListPopupWindow(getContext());
            mHistoryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mHistoryListPopup.setAdapter(mHistoryListAdapter);
            mHistoryListPopup.setAnchorView(mVGUsername);
            mHistoryListPopup.setModal(true);
            mHistoryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mHistoryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });

            // The history is reloaded from persistence on every arrow click, so logins saved by
            // saveAccountToHistory after setup appear without rebuilding the popup.
            RxView.clicks(mIvLoginHistoryArrow)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            mHistoryListAdapter.setData(PopupListAdapter.transform(
                                    BizPersistUtil.getHistoryList(getContext()), false
                            ));
                            showHistoryListPopupWindow();
                        }
                    });

        }

        // Order matters: the FuncN below reads args by position, the tenant first when present,
        // then username, then password.
        List<Observable<CharSequence>> txtChangeObList = new ArrayList<>();
        if (tenantTextChangeOb != null) {
            txtChangeObList.add(tenantTextChangeOb);
        }
        txtChangeObList.add(usernameTextChangeOb);
        txtChangeObList.add(passwordTextChangeOb);

        // RxBinding's textChanges emits the current text on subscription, so this combination has
        // a value as soon as it is subscribed. Example: tenant shown, args ("t1", "u", "p") gives
        // part key "t1" and partType 1. With the tenant hidden and ERP mode on, args ("u", "p")
        // take the persisted bound tenant id as part key with partType 1; otherwise partType is 0
        // and no part key is set.
        Observable<AccountLoginInfo> accLoginInfoOb = Observable.combineLatest(txtChangeObList,
                new FuncN<AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Object... args) {
                        AccountLoginInfo loginInfo = new AccountLoginInfo();
                        // args 3: part + login + password
                        // args 2: erp + login + passowrd  others: login + password
                        if (args.length == 3) {
                            loginInfo.setPartKey((CharSequence) args[0]);
                            loginInfo.setLogin((CharSequence) args[1]);
                            loginInfo.setPassword((CharSequence) args[2]);
                            loginInfo.setPartType(1);
                        } else {
                            if (AccountGlobal.INSTANCE.isERP()) {
                                loginInfo.setPartKey(BizPersistUtil.getBoundTenantId(getContext()));
                                loginInfo.setLogin((CharSequence) args[0]);
                                loginInfo.setPassword((CharSequence) args[1]);
                                loginInfo.setPartType(1);
                            } else {
                                loginInfo.setLogin((CharSequence) args[0]);
                                loginInfo.setPassword((CharSequence) args[1]);
                                loginInfo.setPartType(0);
                            }
                        }
                        return loginInfo;
                    }
                }
        );








        // ToggleButton flips its checked state before click listeners run, so isChecked() here is
        // the new state: checked shows the password as visible text, unchecked masks it again.
        RxView.clicks(mTBPwdEye)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return mTBPwdEye.isChecked();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        if (show) {
                            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end; e.g. "abcd" gets its cursor at 4. Empty text is skipped.
                        Editable charSequence = mTvPassword.getText();
                        if (!TextUtils.isEmpty(charSequence)) {
                            Selection.setSelection(charSequence, charSequence.length());
                        }
                    }
                });



        // One emptiness flag per visible field, in the same order as the text streams above.
        List<Observable<Boolean>> txtEnableList = new ArrayList<>();

        // Same condition as the tenant setup above, so tenantTextChangeOb is non-null here.
        if (BizThemeManager.THEME.isShowTenant()) {
            txtEnableList.add(tenantTextChangeOb.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence sequence) {
                    return !TextUtils.isEmpty(sequence);
                }
            }));
        }

        txtEnableList.add(usernameTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        }));
        txtEnableList.add(passwordTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        }));






        // The button is enabled only if every flag is true; e.g. tenant "t1", username "u" and an
        // empty password give (true, true, false) and disable it.
        Observable.combineLatest(txtEnableList,
                new FuncN<Boolean>() {
                    @Override
                    public Boolean call(Object... args) {
                        for (Object b : args) {
                            if (!((boolean) b)) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        mAccountLoginBtn.setEnabled(enable);
                    }
                });




        // share() multicasts the clicks, because RxView.clicks installs the button's single
        // OnClickListener and a second direct subscription would replace it.
        Observable<Void> accLoginClickOb = RxView.clicks(mAccountLoginBtn).share();

        // Each click takes the latest login info, and the filter drops it if a required field is
        // empty, which the Enter-key performClick can cause. With the tenant row shown, part key,
        // login and password must all be non-empty; otherwise login and password.
        Observable<AccountLoginInfo> accLoginRequestOb = accLoginClickOb.withLatestFrom(accLoginInfoOb,
                new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Void aVoid, AccountLoginInfo accountLoginInfo) {
                        return accountLoginInfo;
                    }
                })
                .filter(new Func1<AccountLoginInfo, Boolean>() {
                    @Override
                    public Boolean call(AccountLoginInfo loginInfo) {
                        return BizThemeManager.THEME.isShowTenant()
                                ? (!TextUtils.isEmpty(loginInfo.getPartKey()) && !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword()))
                                : (!TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword()));
                    }
                });
        accLoginRequestOb.subscribe(new Action1<AccountLoginInfo>() {
            @Override
            public void call(AccountLoginInfo loginInfo) {
                mPresenter.doLoginWithAccount(loginInfo);
            }
        });
    }

    /**
     * Wires the mobile page: clear icons, Enter-to-submit on the code field, the optional country
     * popup, enabling of the send-code and login buttons, and the click streams that pass
     * RetrieveInfo and MobileLoginInfo to the presenter.
     */
    private void handleMobileInteraction() {
        Observable<CharSequence> phoneTxtChangeOb = RxTextView.textChanges(mTvPhone);
        Observable<CharSequence> countryChangeOb = RxTextView.textChanges(mTvCountryCode);
        Observable<CharSequence> smsCodeTxtChangeOb = RxTextView.textChanges(mTvMsgCode);



        // Enter on the code field clicks the mobile login button. Returning false lets the key event
        // continue to default handling.
        mTvMsgCode.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mMobileLoginBtn.performClick();
                }
                return false;
            }
        });




        Observable<Boolean> phoneFocusOb = RxView.focusChanges(mTvPhone);
        Observable<Boolean> smsCodeFocusOb = RxView.focusChanges(mTvMsgCode);

        // handle phone&msgcode should clear
        ObservableUtil.handleClearBtn(mIvClearPhone, phoneTxtChangeOb, phoneFocusOb);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, smsCodeTxtChangeOb, smsCodeFocusOb);

        ObservableUtil.handleClearBtnClick(mIvClearPhone, mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode, mTvMsgCode);

        // country popup
        if (mTheme.isShowRegionCode()) {
            mCountryListAdapter = new PopupListAdapter(getContext(),
                    PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
            mCountryListPopup = new ListPopupWindow(getContext());
            mCountryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });
            mCountryListPopup.setModal(true);
            mCountryListPopup.setAnchorView(mVGCountry);
            mCountryListPopup.setAdapter(mCountryListAdapter);

            RxView.clicks(mTvCountryCode)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            showCountryListPopupWindow();
                        }
                    });

            RxView.clicks(mIvCountryArrow)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            mCountryListAdapter.setData(PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
                            showCountryListPopupWindow();
                        }
                    });
        }

        // 倒计时和手机号有关
        List<Observable<Boolean>> retrieveEnableList = new ArrayList<>();
        // The send-code button is enabled only for a non-empty phone that passes
        // RegularUtils.isMobileSimple; empty text gives false without calling that check. The list
        // holds one stream, so the combiner simply returns args[0].
        retrieveEnableList.add(phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone) {
                return !TextUtils.isEmpty(phone) && RegularUtils.isMobileSimple(phone.toString());
            }
        }));

        Observable.combineLatest(retrieveEnableList,
                new FuncN<Boolean>() {
                    @Override
                    public Boolean call(Object... args) {
                        return (boolean) args[0];
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        mBtnSentMsgCode.setEnabled(enable);
                    }
                });

        // 1. handle retrieve click
        List<Observable<CharSequence>> retrieveObList = new ArrayList<>();
        retrieveObList.add(phoneTxtChangeOb);
        retrieveObList.add(countryChangeOb);
        // Country changes re-emit this value, but the intercode is read from mTvCountryCode's
        // current text rather than from args[1]. Unlike mobile login, the intercode is set even
        // when the region-code row is hidden; partType comes from the global account params.
        Observable<RetrieveInfo> retrieveInfoOb = Observable.combineLatest(retrieveObList,
                new FuncN<RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Object... args) {
                        RetrieveInfo retrieveInfo = new RetrieveInfo();
                        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        retrieveInfo.setMobile(((CharSequence) args[0]).toString());
                        retrieveInfo.setIntercode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                        return retrieveInfo;
                    }
                });

        // Clicks are paired with the latest RetrieveInfo, and the filter only lets a non-empty
        // mobile number reach the presenter.
        Observable<Void> retrieveCodeOb = RxView.clicks(mBtnSentMsgCode).share();
        Observable<RetrieveInfo> retrieveSendOb = retrieveCodeOb.withLatestFrom(retrieveInfoOb,
                new Func2<Void, RetrieveInfo, RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Void aVoid, RetrieveInfo retrieveInfo) {
                        return retrieveInfo;
                    }
                })
                .filter(new Func1<RetrieveInfo, Boolean>() {
                    @Override
                    public Boolean call(RetrieveInfo retrieveInfo) {
                        //TODO 是否需要判断国家码
                        return !TextUtils.isEmpty(retrieveInfo.getMobile());
                    }
                });
        retrieveSendOb.subscribe(new Action1<RetrieveInfo>() {
            @Override
            public void call(RetrieveInfo retrieveInfo) {
                mPresenter.sendRetrieveCode(retrieveInfo);
            }
        });

        // 2. handle mobile login
        Observable<MobileLoginInfo> mobileLoginInfoOb = Observable.combineLatest(phoneTxtChangeOb, smsCodeTxtChangeOb,
                new Func2<CharSequence, CharSequence, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(CharSequence phone, CharSequence sms) {
                        MobileLoginInfo loginInfo = new MobileLoginInfo();
                        if (mTheme.isShowRegionCode()) {
                            loginInfo.setInterCode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                        }
                        loginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        loginInfo.setMobile(phone);
                        loginInfo.setSmsCode(sms);
                        return loginInfo;
                    }
                });

        //TODO 注意，mTvCountryCode 发生变化时，mTvPhone 的变化并不会处罚。待后续增加其他变化来组合
        Observable.combineLatest(phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
                                        @Override
                                        public Boolean call(CharSequence sequence) {
                                            return !TextUtils.isEmpty(sequence);
                                        }
                                    }),
                smsCodeTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence sequence) {
                        return !TextUtils.isEmpty(sequence);
                    }
                }),
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean hasPhone, Boolean hasSmsCode) {
                        // The login button is enabled only when phone and code are both filled.
                        return hasPhone && hasSmsCode;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean enable) {
                        mMobileLoginBtn.setEnabled(enable);
                    }
                });

        Observable<Void> mobileLoginClickOb = RxView.clicks(mMobileLoginBtn).share();

        // The filter checks the widgets' current text rather than the combined object: with the
        // region code shown, country, phone and code must all be non-empty, otherwise phone and
        // code. This also stops empty requests from the Enter-key performClick, which ignores the
        // disabled state.
        Observable<MobileLoginInfo> mobileLoginOb = mobileLoginClickOb.withLatestFrom(mobileLoginInfoOb,
                new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(Void aVoid, MobileLoginInfo mobileLoginInfo) {
                        return mobileLoginInfo;
                    }
                })
                .filter(new Func1<MobileLoginInfo, Boolean>() {
                    @Override
                    public Boolean call(MobileLoginInfo mobileLoginInfo) {
                        boolean allFilled = true;
                        if (mTheme.isShowRegionCode()) {
                            allFilled = !(TextUtils.isEmpty(mTvCountryCode.getText())
                                    || TextUtils.isEmpty(mTvPhone.getText())
                                    || TextUtils.isEmpty(mTvMsgCode.getText()));
                        } else {
                            allFilled = !(TextUtils.isEmpty(mTvPhone.getText())
                                    || TextUtils.isEmpty(mTvMsgCode.getText()));
                        }
                        return allFilled;
                    }
                });
        mobileLoginOb.subscribe(new Action1<MobileLoginInfo>() {
            @Override
            public void call(MobileLoginInfo mobileLoginInfo) {
                mPresenter.doLoginWithMobile(mobileLoginInfo);
            }
        });

    }


    /**
     * Shows the remaining seconds, formatted with the default locale. When leftSeconds reaches 0,
     * that text is replaced by the retrieve-code string and the button is enabled again; e.g. 30
     * shows a label containing 30, while 0 restores the original label.
     */
    @Override
    public void countdown(int leftSeconds) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), "%ds后重试", leftSeconds));
        if (leftSeconds == 0) {
            mBtnSentMsgCode.setText(R.string.biz_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    public void setBtnEnabled(boolean enabled) {
        mBtnSentMsgCode.setEnabled(enabled);
    }

    /**
     * Changes only clickability, leaving the enabled state and its appearance as they are, unlike
     * setBtnEnabled.
     */
    public void setBtnClickable(boolean clickable) {
        mBtnSentMsgCode.setClickable(clickable);
    }

    /**
     * Marks the code as sent: sets the sent label and disables the button; countdown enables it
     * again once it reaches 0.
     */
    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.biz_retrieve_code_send);
        mBtnSentMsgCode.setEnabled(false);
    }

    /**
     * Acts only if the popup exists and is not already showing. show() comes first because
     * ListPopupWindow creates its ListView when shown, so getListView returns null before that. A
     * new item-click subscription is attached on each show.
     */
    public void showHistoryListPopupWindow() {
        if (mHistoryListPopup != null && !mHistoryListPopup.isShowing()) {
            mHistoryListPopup.show();
            mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            ListView listView = mHistoryListPopup.getListView();
            if (listView != null) {
                RxAdapterView.itemClicks(listView)
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer position) {
                                // Clears the first previously selected item and marks the clicked
                                // one. It fills the username with the cursor at its end (e.g.
                                // "abc" gives 3), redraws the list and dismisses; the dismiss
                                // listener turns the arrow back down.
                                List<PopupListAdapter.ItemModel> modelList = mHistoryListAdapter.getData();
                                for (PopupListAdapter.ItemModel itemModel : modelList) {
                                    if (itemModel.isSelected()) {
                                        itemModel.setSelected(false);
                                        break;
                                    }
                                }

                                PopupListAdapter.ItemModel item = (PopupListAdapter.ItemModel) mHistoryListAdapter.getItem(position);
                                item.setSelected(true);
                                mTvUsername.setText(item.getText());
                                // 设置光标位置
                                mTvUsername.setSelection(item.getText().length());
                                mHistoryListAdapter.notifyDataSetChanged();
                                mHistoryListPopup.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Same flow as the history popup but for the country list; the chosen text becomes the country
     * code that later retrieve and login requests convert into an intercode.
     */
    public void showCountryListPopupWindow() {
        if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
            mCountryListPopup.show();
            mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            ListView listView = mCountryListPopup.getListView();
            if (listView != null) {
                RxAdapterView.itemClicks(listView)
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer position) {
                                List<PopupListAdapter.ItemModel> modelList = mCountryListAdapter.getData();
                                for (PopupListAdapter.ItemModel itemModel : modelList) {
                                    if (itemModel.isSelected()) {
                                        itemModel.setSelected(false);
                                        break;
                                    }
                                }

                                PopupListAdapter.ItemModel item = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(position);
                                item.setSelected(true);
                                mTvCountryCode.setText(item.getText());
                                mCountryListAdapter.notifyDataSetChanged();
                                mCountryListPopup.dismiss();
                            }
                        });
            }

        }
    }

    /**
     * 配置 Mobile 相关的显示逻辑
     */
    private void configMobileAreaWithAttrs() {
        // Must run after initMobileArea, whose bound fields it uses: hides the country row when
        // the region code is off, applies the theme's button drawable, then wires the streams.
        mVGCountry.setVisibility(mTheme.isShowRegionCode() ? View.VISIBLE : View.GONE);
        mMobileLoginBtn.setBackgroundResource(mTheme.getBtnDrawable());
        handleMobileInteraction();
    }

    /**
     * Binds the frame views and colors the tabs: the indicator and selected tab text use the theme
     * color, unselected text a fixed color resource.
     */
    private void initFrame(ViewGroup contentView) {
        mVGLogo = (ViewGroup) contentView.findViewById(R.id.biz_container_logo);
        mVGMain = (ViewGroup) contentView.findViewById(R.id.biz_container_main);
        mIvAppLogo = (ImageView) contentView.findViewById(R.id.biz_iv_app_logo);

        mViewPager = (ViewPager) contentView.findViewById(R.id.biz_login_viewpager);
        mTabLayout = (TabLayout) contentView.findViewById(R.id.biz_login_tab);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal),
                ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }

    /**
     * Binds the mobile page's widgets; the view with id biz_phone_input_header_driver is shown
     * only when the region code is shown.
     */
    private void initMobileArea(View mobileContent) {
        mVGCountry = (ViewGroup) mobileContent.findViewById(R.id.biz_container_country);
        mVGPhone = (ViewGroup) mobileContent.findViewById(R.id.biz_container_phone);
        mVGMsgCode = (ViewGroup) mobileContent.findViewById(R.id.biz_container_msgcode);
        mIvCountryArrow = (ImageView) mobileContent.findViewById(R.id.biz_ic_country_code_arrow);
        View phoneHeaderDriver = mobileContent.findViewById(R.id.biz_phone_input_header_driver);
        phoneHeaderDriver.setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);

        // 修饰 text
        mTvCountryLeft = (TextView) mobileContent.findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = (TextView) mobileContent.findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = (TextView) mobileContent.findViewById(R.id.biz_tv_msgcode_left);

        mTvCountryCode = (TextView) mobileContent.findViewById(R.id.biz_tv_country_code);
        mTvPhone = (AutoCompleteTextView) mobileContent.findViewById(R.id.biz_tv_phone);
        mTvMsgCode = (AutoCompleteTextView) mobileContent.findViewById(R.id.biz_tv_msgcode);

        mIvClearPhone = (ImageView) mobileContent.findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = (ImageView) mobileContent.findViewById(R.id.biz_ic_clear_msgcode);
        // 获取验证码、提交按钮
        mBtnSentMsgCode = (Button) mobileContent.findViewById(R.id.biz_btn_getCode);
        mMobileLoginBtn = (Button) mobileContent.findViewById(R.id.biz_login_btn_mobile);

        // 手机号下方的警示文字
        mMobileLoginWarningTv = (TextView) mobileContent.findViewById(R.id.biz_mobile_login_warning_tv);
        // Visibility follows the theme's warning-text flag and the text uses the theme color;
        // setForgetAccountListener later attaches a click listener to it.
        mMobileLoginWarningTv.setVisibility(BizThemeManager.THEME.isShowLoginWarningTxt()?View.VISIBLE: View.GONE);
        mMobileLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }


    /**
     * Binds the account page's widgets and prefills the tenant field; must run before
     * configAccountAreaWithAttrs, which uses these fields.
     */
    private void initAccountArea(View accountContent) {
        mVGTenant = (ViewGroup) accountContent.findViewById(R.id.biz_container_tenant);
        mVGUsername = (ViewGroup) accountContent.findViewById(R.id.biz_container_username);
        mVGPassword = (ViewGroup) accountContent.findViewById(R.id.biz_container_pwd);

        mIvLoginHistoryArrow = (ImageView) accountContent.findViewById(R.id.biz_iv_login_history_arrow);

        View accHeaderDriver = accountContent.findViewById(R.id.biz_account_header_driver);
        accHeaderDriver.setVisibility(BizThemeManager.THEME.isShowTenant() ? View.VISIBLE : View.GONE);

        // 修饰 TextView
        mTvTenantLeft = (TextView) accountContent.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = (TextView) accountContent.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = (TextView) accountContent.findViewById(R.id.biz_tv_password_left);

        mTvTenant = (AutoCompleteTextView) accountContent.findViewById(R.id.biz_tv_tenant);
        // Prefilled before handleAccountInteraction subscribes to text changes, so the first
        // tenant value already contains it and can enable the login button once username and
        // password are filled. An empty or missing id leaves the field unchanged.
        String lastTenantId = BizPersistUtil.getLastTenantId(getContext());
        if (!TextUtils.isEmpty(lastTenantId)) {
            mTvTenant.setText(lastTenantId);
        }

        mTvUsername = (AutoCompleteTextView) accountContent.findViewById(R.id.biz_tv_username);
        mTvPassword = (AutoCompleteTextView) accountContent.findViewById(R.id.biz_tv_password);

        mIvClearTenant = (ImageView) accountContent.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = (ImageView) accountContent.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = (ImageView) accountContent.findViewById(R.id.biz_iv_clear_password);

        mTBPwdEye = (ToggleButton) accountContent.findViewById(R.id.biz_tb_password_eye);

        mAccountLoginBtn = (Button) accountContent.findViewById(R.id.biz_login_btn_account);

        // 警示文字
        mAccLoginWarningTv = (TextView) accountContent.findViewById(R.id.biz_account_login_warning_tv);
        // Visibility follows the theme flag and the color the theme color, matching the mobile
        // page's warning text.
        mAccLoginWarningTv.setVisibility(BizThemeManager.THEME.isShowLoginWarningTxt()?View.VISIBLE: View.GONE);
        mAccLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }


    /**
     * Hands the user to the registered login callback with the host activity, then resets the
     * callback; the cast holds because the constructor only accepts a FragmentActivity. With no
     * callback registered, only a toast is shown.
     */
    @Override
    public void loginSuccess(User user) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess((FragmentActivity) getContext(), user);
            AccountGlobal.INSTANCE.resetLoginCallback((FragmentActivity) getContext());
        } else {
            ToastUtil.show(getContext(), "登录失败,请稍后重试");
        }
    }

    /**
     * Same flow for failures: the throwable goes through BizExceptionHandler.handleException
     * before reaching the callback, which is then reset.
     */
    @Override
    public void loginFailure(Throwable throwable) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginFailure((FragmentActivity) getContext(),
                    BizExceptionHandler.handleException(throwable));
            AccountGlobal.INSTANCE.resetLoginCallback((FragmentActivity) getContext());
        } else {
            ToastUtil.show(getContext(), "登录失败,请稍后重试");
        }
    }

    /**
     * Starts the change-password screen with the from_weak_pw extra and REQUEST_WEAK_PASSWORD, so
     * its result can be matched in onActivityResult.
     */
    @Override
    public void redirectToChangePwd() {
        if (getContext() instanceof Activity) {
            Intent intent = new Intent(getContext(), ChangePwdActivity.class);
            intent.putExtra("from_weak_pw", true);
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_WEAK_PASSWORD);
        }
    }

    /**
     * Views get no activity results from the framework, so this runs only when called through the
     * contract. A null Intent returns at once, even with RESULT_OK. On a matching OK result the
     * weak-password flag is set to 0 and the persisted user is reported as a successful login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_WEAK_PASSWORD && resultCode == Activity.RESULT_OK) {
            BizPersistUtil.changeIsWeakPassword(getContext(), 0);

            EPassportSDK.ILoginCallback callback = AccountGlobal.INSTANCE.getLoginCallback();
            if (callback != null && getContext() instanceof FragmentActivity) {
                callback.onLoginSuccess((FragmentActivity) getContext(), BizPersistUtil.getUser(getContext()));
                AccountGlobal.INSTANCE.resetLoginCallback((FragmentActivity) getContext());
            } else {
                ToastUtil.show(getContext(), "登录失败,请稍后重试");
            }
        }

    }

    /**
     * Delegates to BizPersistUtil; onActivityResult later reads the persisted user back with
     * BizPersistUtil.getUser.
     */
    @Override
    public void saveAccountInfo(User user) {
        BizPersistUtil.saveAccountInfo(getContext(), user);
    }

    /**
     * Delegates to BizPersistUtil; the history arrow reloads these saved entries each time it is
     * clicked.
     */
    @Override
    public void saveAccountToHistory(String login) {
        BizPersistUtil.saveAccountToHistory(getContext(), login);
    }

    /**
     * Passes login, password, masked mobile and part key as extras, then finishes the host
     * activity when the context is one, so the login screen leaves the back stack.
     */
    @Override
    public void startSmsVerifyActivity(String login, String password, String maskMobile, String partKey) {
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", maskMobile);
        intent.putExtra("partKey", partKey);
        getContext().startActivity(intent);

        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }

    }

    /**
     * Both login buttons get the same text; the null checks cover an area that was not inflated
     * for the theme's login type.
     */
    public void setLoginBtnTxt(String btnTxt){
        if (mAccountLoginBtn != null){
            mAccountLoginBtn.setText(btnTxt);
        }
        if (mMobileLoginBtn != null){
            mMobileLoginBtn.setText(btnTxt);
        }
    }
}
