/*
 * Builds the account-and-password login screen, with an optional tenant field and an optional
 * remember-password checkbox, as the View side of a presenter contract. onViewCreated creates the
 * presenter, then binds views and reads saved history in initView, then wires RxBinding streams in
 * initEvent, then prefills saved credentials. Text streams from the fields are combined into an
 * AccountLoginInfo and into the login button's enabled state. A click takes the latest
 * AccountLoginInfo and passes it to an external click listener if one was given, or else to the
 * presenter. The presenter calls back into saveAccountInfo, savePwdInfo and
 * startSmsVerifyActivity, which persist history or open SMS verification.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.widgets.BizCheckBox;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

public class AccountLoginFragment extends BaseLoginFragment implements AccountLoginContract.View {

    private AutoCompleteTextView mTvTenant;
    private AutoCompleteTextView mTvUsername;
    private AutoCompleteTextView mTvPassword;
    private ImageView mIvClearTenant, mIvClearUsername, mIvClearPassword;
    private ToggleButton mTBPwdEye;
    private Button mAccountLoginBtn;
    private TextView mTvTenantLeft;
    private TextView mTvUsernameLeft;
    private TextView mTvPasswordLeft;
    private ViewGroup mVgTenant;
    private ViewGroup mVgKeepPwd;
    private ViewGroup mVgUserName;
    private ViewGroup mVgPassword;
    private ImageView mIvLoginHistoryArrow;
    private ListPopupWindow mHistoryListPopup;
    private PopupListAdapter mHistoryListAdapter;
    private List<String> mAccountHistoryList;
    private AccountLoginContract.Presenter mPresenter;
    private TextView mKeepPwdHint;
    private BizCheckBox mBizCheckBox;
    private TextView mAccountLoginWarningTv;
    private String mLoginBtnTxt;

    /**
     * The button text travels under the "loginBtnTxt" argument key and is read back in onCreate,
     * so it survives re-creation of the fragment from its arguments.
     */
    public static AccountLoginFragment newInstance(String loginBtnTxt) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static AccountLoginFragment newInstance(String loginBtnTxt, EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(bundle);
        // The listener is held only in this field, not in the arguments Bundle. A fragment rebuilt
        // by the system from its arguments has no listener, and its login clicks go to the
        // presenter.
        fragment.mLoginBtnClickListener = loginBtnClickListener;

        return fragment;
    }

    /**
     * EditText创建后交给插件hook执行额外操作
     */
    private void initEditCreatedHook(EditText... editTexts) {
        // Passes every field it is given to the plugin hook, including the tenant field when the
        // theme hides it.
        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextCreatedHook(getActivity(), editTexts);
    }


    /**
     * 编辑框的点击事件交给插件hook处理
     */
    private void initEditEvent() {
        // These click listeners are set after the RxView focus and text bindings in initEvent;
        // those bindings use separate listener slots, so both kinds stay active.
        mTvTenant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view);
            }
        });
        mTvUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view);
            }
        });
        mTvPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The hook is fetched from the EpassportPlugins singleton on every use, so unregistering
        // here stops later hook calls for any screen that shares it.
        super.onDestroy();
        // 移除hook点击事件
        EpassportPlugins.getInstance().unregisterEpassportLoginHook();
    }

    @Override
    public boolean isChecked() {
        // Returns false when the checkbox view was not found, and a missing checkbox then counts
        // as "do not remember password".
        return mBizCheckBox != null && mBizCheckBox.isChecked();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets; with a plain constructor getArguments() is
        // null and this line throws.
        mLoginBtnTxt = getArguments().getString("loginBtnTxt");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: initView loads mAccountHistoryList and binds the views that initEvent
        // subscribes to. initUserPasswordData runs last, so the text it fills in flows through the
        // text streams that are already subscribed and enables the button.
        mPresenter = createPresenter();
        initView(view);
        initEvent();
        initUserPasswordData();
    }


    /**
     * Protected so a subclass can supply another presenter; the default one is injected before
     * use.
     */
    protected AccountLoginContract.Presenter createPresenter() {
        AccountLoginContract.Presenter presenter = new AccountLoginPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(getContext()).inject(presenter);
        return presenter;
    }

    @SuppressWarnings("ConstantConditions")
    private void initEvent() {
        // Stays null when the theme hides the tenant field; every later use is guarded by the same
        // isShowTenant check.
        Observable<CharSequence> tenantTextChangeOb = null;

        Observable<CharSequence> usernameTextChangeOb = RxTextView.textChanges(mTvUsername);
        Observable<CharSequence> passwordTextChangeOb = RxTextView.textChanges(mTvPassword);

        Observable<Boolean> usernameFocusOb = RxView.focusChanges(mTvUsername);
        Observable<Boolean> passwordFocusOb = RxView.focusChanges(mTvPassword);

        ObservableUtil.handleClearBtn(mIvClearUsername, usernameTextChangeOb, usernameFocusOb);
        ObservableUtil.handleClearBtn(mIvClearPassword, passwordTextChangeOb, passwordFocusOb);

        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);

        mTvPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter on the password field acts like tapping the login button, so the same
                    // enabled check and login stream apply.
                    mAccountLoginBtn.performClick();
                }
                // Returning false lets the key event go on to the default handling as well.
                return false;
            }
        });

        if (BizThemeManager.THEME.isShowTenant()) {
            tenantTextChangeOb = RxTextView.textChanges(mTvTenant);
            Observable<Boolean> tenantFocusOb = RxView.focusChanges(mTvTenant);

            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantTextChangeOb, tenantFocusOb);
        }


        /**
         * 初始化 ListPopupWindow
         */
        if (mAccountHistoryList != null && mAccountHistoryList.size() > 0) {
            mHistoryListAdapter = new PopupListAdapter(getActivity(), PopupListAdapter.transform(mAccountHistoryList, false));
            mHistoryListPopup = new ListPopupWindow(getActivity());
            mHistoryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mHistoryListPopup.setAdapter(mHistoryListAdapter);
            mHistoryListPopup.setAnchorView(mVgUserName);
            // Modal makes the popup take touch focus, so a touch outside dismisses it and runs the
            // dismiss listener below.
            mHistoryListPopup.setModal(true);
            mHistoryListPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mHistoryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });
            RxView.clicks(mIvLoginHistoryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // Reloads the persisted history on every arrow tap, so logins saved after the
                    // popup was built also appear.
                    mHistoryListAdapter.setData(PopupListAdapter.transform(BizPersistUtil.getHistoryList(getActivity()), false));
                    showHistoryListPopupWindow();
                }
            });
        }

        /**
         * 组合输入内容生成登录信息
         */
        List<Observable<CharSequence>> txtChangeObList = new ArrayList<Observable<CharSequence>>();
        // The list order (tenant, username, password) fixes the argument order seen by the FuncN
        // below.
        if (tenantTextChangeOb != null) {
            txtChangeObList.add(tenantTextChangeOb);
        }
        txtChangeObList.add(usernameTextChangeOb);
        txtChangeObList.add(passwordTextChangeOb);

        // combineLatest emits only after every listed stream has emitted once.
        // RxTextView.textChanges emits the current text on subscribe, so a first AccountLoginInfo
        // exists as soon as it is subscribed.
        Observable<AccountLoginInfo> accLoginInfoOb = Observable.combineLatest(txtChangeObList, new FuncN<AccountLoginInfo>() {
            @Override
            public AccountLoginInfo call(Object... objects) {
                AccountLoginInfo loginInfo = new AccountLoginInfo();
                // Three values means the tenant stream was included. For example, tenant "123",
                // user "bob" and password "pw" give partKey "123" with partType 1.
                if (objects.length == 3) {
                    loginInfo.setPartKey((CharSequence) objects[0]);
                    loginInfo.setLogin((CharSequence) objects[1]);
                    loginInfo.setPassword((CharSequence) objects[2]);
                    loginInfo.setPartType(1);
                } else if (AccountGlobal.INSTANCE.isERP()) {
                    loginInfo.setPartKey(BizPersistUtil.getBoundTenantId(getContext()));
                    loginInfo.setLogin((CharSequence) objects[0]);
                    loginInfo.setPassword((CharSequence) objects[1]);
                    loginInfo.setPartType(1);
                } else {
                    // Plain account login without any tenant: partType 0 and the fixed partKey
                    // "0".
                    loginInfo.setLogin((CharSequence) objects[0]);
                    loginInfo.setPassword((CharSequence) objects[1]);
                    loginInfo.setPartType(0);
                    loginInfo.setPartKey("0");
                }
                return loginInfo;
            }
        });

        /**
         * 密码明文/秘文切换
         */
        RxView.clicks(mTBPwdEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                // ToggleButton toggles its checked state before click listeners run, so true here
                // means the user just switched to showing the password.
                return mTBPwdEye.isChecked();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                if (show) {
                    // show password
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // hide password
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // keep the cursor at the end
                Editable etable = mTvPassword.getText();
                if (!TextUtils.isEmpty(etable)) {
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        List<Observable<Boolean>> txtEnableList = new ArrayList<Observable<Boolean>>();
        if (BizThemeManager.THEME.isShowTenant()) {
            // Maps each field's text to "non-empty"; the three mapped streams are then combined
            // into the button state.
            txtEnableList.add(tenantTextChangeOb.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence charSequence) {
                    return !TextUtils.isEmpty(charSequence);
                }
            }));
        }

        txtEnableList.add(usernameTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));

        txtEnableList.add(passwordTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));

        Observable<Boolean> btnEnableOb = Observable.combineLatest(txtEnableList, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... objects) {
                // The button is enabled only when every field is non-empty. With the tenant
                // hidden, user "abc" and an empty password give [true, false], so the button is
                // disabled.
                boolean allFilled = true;
                for (Object b : objects) {
                    if (!((Boolean) b)) {
                        allFilled = false;
                        break;
                    }
                }
                return allFilled;
            }
        });

        btnEnableOb.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                mAccountLoginBtn.setEnabled(enable);
            }
        });


        /**
         * 点击登录
         */
        Observable<Void> accLoginClickOb = RxView.clicks(mAccountLoginBtn).share();

        // withLatestFrom pairs each click with the most recent AccountLoginInfo; clicks only
        // trigger, and their value is dropped.
        Observable<AccountLoginInfo> accLoginRequestOb = accLoginClickOb.withLatestFrom(accLoginInfoOb, new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Void aVoid, AccountLoginInfo accountLoginInfo) {
                        return accountLoginInfo;
                    }
                }
        ).filter(new Func1<AccountLoginInfo, Boolean>() {
            @Override
            public Boolean call(AccountLoginInfo loginInfo) {
                // Checks the fields again at click time: partKey must be non-empty only when the
                // tenant field is shown. Otherwise partKey is "0" or the bound tenant id and is
                // not checked.
                return BizThemeManager.THEME.isShowTenant() ? (!TextUtils.isEmpty(loginInfo.getPartKey()) && !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword())) : (!TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword()));
            }
        });

        accLoginRequestOb.subscribe(new Action1<AccountLoginInfo>() {
            @Override
            public void call(AccountLoginInfo loginInfo) {
                // The checkbox state at click time is stored as 1 or 0 in the request.
                // displayPassword later reads it back to decide whether to prefill the password.
                loginInfo.setRememberPwd(isChecked() ? 1 : 0);
                // An external click listener fully replaces the presenter's login.
                if (mLoginBtnClickListener != null) {
                    mLoginBtnClickListener.onAccountLoginClick(loginInfo);
                } else {
                    mPresenter.doLoginWithAccount(loginInfo);
                }
            }
        });

        //忘记登录用户名或密码?
        RxView.clicks(mAccountLoginWarningTv).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                forgetAccOrPwd();
            }
        });

        //记住密码事件
        if (BizThemeManager.THEME.isShowKeepPwd() && mVgKeepPwd != null) {
            RxView.clicks(mVgKeepPwd).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The whole row toggles the checkbox, and the new state is persisted right
                    // away rather than at login.
                    mBizCheckBox.toggle();
                    BizPersistUtil.saveKeepPasswordStatus(getContext(), isChecked());
                }
            });
        }
        initEditEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the presenter's subscriptions are released here, each time the fragment pauses.
        mPresenter.unSubscribe();
    }

    /**
     * 显示下拉框
     */
    private void showHistoryListPopupWindow() {
        if (mHistoryListPopup != null && !mHistoryListPopup.isShowing()) {
            Log.i("test", "" + AccountUtils.isSoftKeyboardShown(getActivity()));
            // When the keyboard is up, a tap only hides it and the list does not open. For
            // example, the first tap with the keyboard showing hides it, and the second tap shows
            // the list.
            if (AccountUtils.isSoftKeyboardShown(getActivity())) {  // hide soft keyboard
                AccountUtils.hideSoftInput(getActivity());
            } else { //show
                mHistoryListPopup.show();
                // The arrow points up while the list is open; the dismiss listener set in
                // initEvent resets it to down.
                mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
                ListView listView = mHistoryListPopup.getListView();
                if (listView != null) {
                    // Item clicks are subscribed on the popup's ListView after show(), since
                    // getListView is checked for null first.
                    RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer position) {
                            List<PopupListAdapter.ItemModel> modelList = mHistoryListAdapter.getData();
                            // Clears at most one previously selected item, then marks the tapped
                            // one, so one entry is highlighted.
                            for (PopupListAdapter.ItemModel itemModel : modelList) {
                                if (itemModel.isSelected()) {
                                    itemModel.setSelected(false);
                                    break;
                                }
                            }
                            PopupListAdapter.ItemModel item = (PopupListAdapter.ItemModel) mHistoryListAdapter.getItem(position);
                            item.setSelected(true);
                            mTvUsername.setText(item.getText());

                            // Puts the cursor after the inserted login text.
                            mTvUsername.setSelection(item.getText().length());

                            //如果开启了记住密码功能，则要显示用户名对应的密码
                            if (BizThemeManager.THEME.isShowKeepPwd() && !TextUtils.isEmpty(item.getText())) {
                                displayPassword(item.getText());
                            }

                            // Refreshes the adapter so the selection change is drawn, then closes
                            // the list; closing resets the arrow icon.
                            mHistoryListAdapter.notifyDataSetChanged();
                            mHistoryListPopup.dismiss();
                        }
                    });
                }
            }
        }
    }

    public void dismissPopupWindow() {

        // Does nothing when no popup was built or it is already closed, so callers need no checks.
        if (mHistoryListPopup != null && mHistoryListPopup.isShowing()) {
            mHistoryListPopup.dismiss();
        }
    }

    private void initView(View view) {
        mVgTenant = (ViewGroup) view.findViewById(R.id.biz_container_tenant);
        // The tenant row, and the divider at accHeaderDriver below, are shown only when the theme
        // enables the tenant field.
        mVgTenant.setVisibility(BizThemeManager.THEME.isShowTenant() ? View.VISIBLE : View.GONE);

        // keep password
        mVgKeepPwd = (ViewGroup) view.findViewById(R.id.biz_container_keep_pwd);
        mVgKeepPwd.setVisibility(BizThemeManager.THEME.isShowKeepPwd() ? View.VISIBLE : View.GONE);
        mBizCheckBox = (BizCheckBox) view.findViewById(R.id.biz_checkbox);
        if (BizThemeManager.THEME.isShowKeepPwd()) {
            // The hint view is looked up only when remember-password is shown, so mKeepPwdHint
            // stays null otherwise.
            mKeepPwdHint = (TextView) view.findViewById(R.id.biz_tv_keep_pwd_hint);
            mKeepPwdHint.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getKeepPwdHintColor()));
        }

        View accHeaderDriver = view.findViewById(R.id.biz_account_header_driver);
        accHeaderDriver.setVisibility(BizThemeManager.THEME.isShowTenant() ? View.VISIBLE : View.GONE);

        mVgUserName = (ViewGroup) view.findViewById(R.id.biz_container_username);
        mVgPassword = (ViewGroup) view.findViewById(R.id.biz_container_pwd);

        mIvLoginHistoryArrow = (ImageView) view.findViewById(R.id.biz_iv_login_history_arrow);
        // This list feeds the arrow visibility here, the popup setup in initEvent, and the prefill
        // in initUserPasswordData.
        mAccountHistoryList = BizPersistUtil.getHistoryList(getActivity());
        // The arrow shows whenever a list is returned, even an empty one; initEvent subscribes the
        // arrow's clicks only for a non-empty list.
        if (mAccountHistoryList != null) {
            mIvLoginHistoryArrow.setVisibility(View.VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(View.GONE);
        }

        mTvTenantLeft = (TextView) view.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = (TextView) view.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = (TextView) view.findViewById(R.id.biz_tv_password_left);

        mTvTenant = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_tenant);

        //上次登录的企业id
        String lastTenantId = BizPersistUtil.getLastTenantId(getContext());
        // Prefills the tenant with the last one used, if one was stored.
        if (!TextUtils.isEmpty(lastTenantId)) {
            mTvTenant.setText(lastTenantId);
        }
        mTvUsername = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_username);

        mTvPassword = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_password);

        mIvClearTenant = (ImageView) view.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = (ImageView) view.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = (ImageView) view.findViewById(R.id.biz_iv_clear_password);

        mTBPwdEye = (ToggleButton) view.findViewById(R.id.biz_tb_password_eye);

        mAccountLoginBtn = (Button) view.findViewById(R.id.biz_login_btn_account);
        // Falls back to the default string resource when no text was passed to newInstance.
        mAccountLoginBtn.setText(mLoginBtnTxt != null ? mLoginBtnTxt : getString(R.string.biz_account_login));
        mAccountLoginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        //忘记密码?
        mAccountLoginWarningTv = (TextView) view.findViewById(R.id.biz_account_login_warning_tv);
        // The "forgot account or password" link uses the theme color and is shown only if the
        // theme enables it.
        mAccountLoginWarningTv.setVisibility(BizThemeManager.THEME.isShowLoginWarningTxt() ? View.VISIBLE : View.GONE);
        mAccountLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));

        initEditCreatedHook(mTvTenant, mTvUsername, mTvPassword);
    }

    private void initUserPasswordData() {
        // Prefills only when remember-password is enabled. The first history entry is taken as the
        // most recent login and shown with its saved password, if any.
        if (mAccountHistoryList != null && !mAccountHistoryList.isEmpty()) {
            if (BizThemeManager.THEME.isShowKeepPwd()) {
                final String user = mAccountHistoryList.get(0);
                mTvUsername.setText(user);
                displayPassword(user);
            }
        }
    }

    /**
     * The password is filled only when a saved record exists with rememberPwd other than 0. The
     * checkbox is then checked only if that password is non-empty, so a record with rememberPwd 1
     * but an empty password leaves it unchecked.
     */
    private void displayPassword(String user) {
        AccountSavingInfo savingInfo = BizPersistUtil.getPasswordOfUser(getContext(), user);
        String password = "";
        if (savingInfo == null) {
            // no password has been saved before
        } else if (savingInfo.getRememberPwd() == 0) {
            // There is password before but according to last operation, this password is not expected to display.
        } else {
            // Display that password
            password = TextUtils.isEmpty(savingInfo.getPassword()) ? "" : savingInfo.getPassword();
        }
        // Setting "" also clears any password left from a previously chosen history entry.
        mTvPassword.setText(password);
        mBizCheckBox.setChecked(!TextUtils.isEmpty(password));
    }

    @Override
    public void saveAccountInfo(User user) {
        // Stores the logged-in user and adds its login to the history list that feeds the popup
        // and the prefill.
        BizPersistUtil.saveAccountInfo(getContext(), user);
        BizPersistUtil.saveAccountToHistory(getContext(), user.getLogin());
    }

    @Override
    public void savePwdInfo(AccountLoginInfo accountLoginInfo) {
        // The password history is written only when the theme shows remember-password; whether the
        // password itself should be shown later depends on the rememberPwd value set at click
        // time.
        if (BizThemeManager.THEME.isShowKeepPwd()) {
            BizPersistUtil.saveAccountAndPwdToHistory(getContext(), accountLoginInfo);
        }
    }

    @Override
    public void startSmsVerifyActivity(String login, String password, String maskMobile, String partKey) {
        // Passes the credentials and masked mobile number as extras under the keys "login",
        // "password", "maskmobile" and "partKey".
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", maskMobile);
        intent.putExtra("partKey", partKey);
        startActivity(intent);
        // Finishes the host activity so that Back from SMS verification does not return to this
        // login screen.
        getActivity().finish();
    }
}
