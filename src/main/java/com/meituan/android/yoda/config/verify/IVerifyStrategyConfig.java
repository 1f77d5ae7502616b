package com.meituan.android.yoda.config.verify;

/**
 * 类功能: 用户对降级出的业务的校验策略配置
 */

public interface IVerifyStrategyConfig {

    /**
     * 人声模式
     */
    int getVerifySpeechMode();

    /**
     *  业务校验超时时间 (人脸 人声)
     */
    int getBusinessVerifyTimeOut();

    /**
     * 人脸校验是否支持重试
     * @return true/false
     */
    boolean isNeedRetryFaceAuth();

    /**
     * token过期时长
     */
    long VERIFY_TOKEN_PERIOD = 600000;

    /**
     * 注册
     */
    void registerConfig(IVerifyStrategyConfig config);

    /**
     * 取消注册
     */
    void unregisterConfig();

}
