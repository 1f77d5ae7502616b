package com.meituan.epassport.modules.reset.password;

import com.meituan.epassport.base.BaseActivity;

/**
 * Changes the password (extra from_weak_pw after a weak-password login). The account service behind it is the host's.
 */
public class ChangePwdActivity extends BaseActivity {
}
