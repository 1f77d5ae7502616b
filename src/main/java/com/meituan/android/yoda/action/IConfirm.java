/*
 * Contract for a verification method that can build its page as a fragment and show it in a
 * container of a FragmentActivity. The two confirm forms and the two instance forms differ in
 * whether they carry a previous request code or a business timeout handler, and getTag and getType
 * identify the page.
 */
package com.meituan.android.yoda.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.IYodaVerifyListener;
import com.meituan.android.yoda.config.verify.BusinessVerifyTimeoutHandler;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * FragmentConfirm hands its own getTag and getType to the fragment manager when it shows the page.
 */
public interface IConfirm {
    //创建验证方式，并显示
    void confirm(int biz,
                 String pre_request_code,
                 String request_code,
                 FragmentActivity fragmentActivity,
                 int container_id,
                 IYodaVerifyListener yodaVerifyListener,
                 IEventParamCallback<Integer> yodaEventListener);
    //上层调用时附加业务超时处理器
    void confirm(int biz,
                 String request_code,
                 FragmentActivity activity,
                 int container_id,
                 IYodaVerifyListener yodaVerifyListener,
                 IEventParamCallback<Integer> yodaEventListener,
                 BusinessVerifyTimeoutHandler taskCallback);

    //创建验证方式Fragment
    Fragment instance(String request_code,
                      IYodaVerifyListener yodaVerifyListener,
                      IEventParamCallback<Integer> yodaEventListener,
                      BusinessVerifyTimeoutHandler taskCallback,
                      int biz);

    /**
     * Builds the fragment for the form that also carries the request code of the previous step,
     * without a timeout handler.
     */
    Fragment instance(String pre_request_code,
                      String request_Code,
                      IYodaVerifyListener yodaVerifyListener,
                      IEventParamCallback<Integer> yodaEventListener,
                      int biz);

    //获取验证方式 Fragment Tag
    String getTag();

    //获取验证方式 Fragment Type
    int getType();

}
