/*
 * Connects the privacy interfaces to their implementations. Permission-guard lookups return the
 * PrivacyPolicyPermission singleton, and entry into PrivacySystemFactory.init() triggers
 * PrivacySystem.init(). PrivacyPolicyManager.getPolicy calls are answered by the PolicyImpl
 * singleton.
 */
package com.meituan.android.privacy.aop;

import com.meituan.android.privacy.impl.PrivacySystem;
import com.meituan.android.privacy.impl.config.PolicyImpl;
import com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacySystemFactory;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.sankuai.waimai.manipulator.annotation.CallSiteReplacement;
import com.sankuai.waimai.manipulator.annotation.HookMethodEntry;
import com.sankuai.waimai.manipulator.runtime.MethodEntryHook;

public class PrivacyAOP {

  @CallSiteReplacement(targetClass = "com.meituan.android.privacy.interfaces.PermissionGuardFactory")
  public static IPermissionGuard getPermissionGuard() {
    return com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission.getInstance();
  }

  /**
   * PrivacySystem.init() runs at the entry of the factory's init(), before its body. The hook then
   * returns MethodEntryHook.pass() rather than supplying a result of its own.
   */
  @HookMethodEntry(className = "com.meituan.android.privacy.interfaces.PrivacySystemFactory", methodDesc = "()", methodName = "init")
  public static MethodEntryHook<Void> init(PrivacySystemFactory  instance ) {
    PrivacySystem.init();
    return MethodEntryHook.pass();
  }

  @CallSiteReplacement(methodName = "getPolicy", targetClass = "com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager")
  public static PrivacyPolicy getPolicy(String bizName, String privacyName, String major_version) {
    return PolicyImpl.getInstance().getPolicy(bizName, privacyName, major_version);
  }



}
