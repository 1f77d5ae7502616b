/*
 * Plain holder that pairs a message send model with the response's extra data and a business-login
 * flag.
 */
package com.dianping.sdk.pike.auth;

import com.dianping.sdk.pike.message.MessageSendModel;

import java.util.Map;

/**
 * 鉴权信息 Model
 */
public class AuthInfoModel {

    public MessageSendModel messageSendModel;

    // 响应中的额外数据
    public Map<String, String> respExtraInfo;

    // 是否需要业务登录
    public boolean isNeedBizLogin;
}
