package com.meituan.epassport.modules.login.view;

import com.meituan.epassport.base.BaseActivity;

/**
 * Second step of a login that the account service wants confirmed by SMS (extras login,
 * password, maskmobile, partKey). The account service behind it is the host's.
 */
public class SmsVerifyActivity extends BaseActivity {
}
