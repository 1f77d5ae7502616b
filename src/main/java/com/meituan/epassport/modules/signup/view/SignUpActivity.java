package com.meituan.epassport.modules.signup.view;

import com.meituan.epassport.base.BaseActivity;

/**
 * Signs a new user up. The account service behind it is the host's.
 */
public class SignUpActivity extends BaseActivity {
}
