package com.meituan.epassport.modules.bindphone.view;

import com.meituan.epassport.base.BaseActivity;

/**
 * Binds a phone number to the signed-in account. The account service behind it is the host's.
 */
public class BindPhoneActivity extends BaseActivity {
}
