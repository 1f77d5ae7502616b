package com.meituan.epassport.modules.password.view;

import com.meituan.epassport.base.BaseActivity;

/**
 * Finds a lost account or password (extra launch_type: 1 account, 2 both). The account service behind it is the host's.
 */
public class FindPassWordActivity extends BaseActivity {
}
