package com.meituan.epassport.modules.reset.account;

import com.meituan.epassport.base.BaseActivity;

/**
 * Changes the account name. The account service behind it is the host's.
 */
public class ChangeAccountActivity extends BaseActivity {
}
