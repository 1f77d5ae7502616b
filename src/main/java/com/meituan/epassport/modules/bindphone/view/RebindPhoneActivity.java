package com.meituan.epassport.modules.bindphone.view;

import com.meituan.epassport.base.BaseActivity;

/**
 * Replaces the phone number bound to the signed-in account. The account service behind it is the host's.
 */
public class RebindPhoneActivity extends BaseActivity {
}
