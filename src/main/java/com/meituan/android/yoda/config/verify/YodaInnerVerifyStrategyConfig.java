/*
 * Plain value holder for the speech mode, business timeout and face-retry flag, starting from the
 * defaults set by init: speech disabled, timeout 0 and no retry. registerConfig copies another
 * config's three getter values into these fields through the chaining setters, and
 * unregisterConfig restores the defaults, so one instance can be reused across registrations.
 */
package com.meituan.android.yoda.config.verify;

import com.meituan.android.yoda.YodaVerifyStrategyConfig;

public class YodaInnerVerifyStrategyConfig implements IVerifyStrategyConfig {

    private int faceVerifySpeechMode = YodaVerifyStrategyConfig.VERIFY_SPEECH_MODE_DISABLE;
    private int businessVerifyTimeOut = 0;
    private boolean retryFaceAuth = false;

    private YodaInnerVerifyStrategyConfig() {
        init();
    }

    public static YodaInnerVerifyStrategyConfig newInstance() {
        return new YodaInnerVerifyStrategyConfig();
    }

    public YodaInnerVerifyStrategyConfig setFaceVerifySpeechMode(int faceVerifySpeechMode) {
        this.faceVerifySpeechMode = faceVerifySpeechMode;
        return this;
    }

    public YodaInnerVerifyStrategyConfig setBusinessVerifyTimeOut(int businessVerifyTimeOut) {
        this.businessVerifyTimeOut = businessVerifyTimeOut;
        return this;
    }

    public YodaInnerVerifyStrategyConfig setRetryFaceAuth(boolean retryFaceAuth) {
        this.retryFaceAuth = retryFaceAuth;
        return this;
    }

    @Override
    public void registerConfig(IVerifyStrategyConfig config) {
        // A null config leaves the current values as they are rather than resetting them;
        // VerifyStrategyEntrance has already reset them by creating a fresh instance.
        if (config == null) {
            return;
        }
        setFaceVerifySpeechMode(config.getVerifySpeechMode());
        setBusinessVerifyTimeOut(config.getBusinessVerifyTimeOut());
        setRetryFaceAuth(config.isNeedRetryFaceAuth());
    }

    @Override
    public void unregisterConfig() {
        init();
    }

    @Override
    public int getVerifySpeechMode() {
        return faceVerifySpeechMode;
    }

    @Override
    public int getBusinessVerifyTimeOut() {
        return businessVerifyTimeOut;
    }

    @Override
    public boolean isNeedRetryFaceAuth() {
        return retryFaceAuth;
    }

    /**
     * The constructor and unregisterConfig both call this, so they reach the same default state;
     * these values must match the field initializers above.
     */
    private void init() {
        this.faceVerifySpeechMode = YodaVerifyStrategyConfig.VERIFY_SPEECH_MODE_DISABLE;
        this.businessVerifyTimeOut = 0;
        this.retryFaceAuth = false;
    }

}
