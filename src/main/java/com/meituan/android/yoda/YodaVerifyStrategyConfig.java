/*
 * Holds the face-verification strategy settings: a speech mode, a business timeout in seconds and
 * a retry-face-auth flag. The private constructor runs init, so each instance from newInstance
 * starts with speech disabled, a timeout of 0 and no retry. The setters chain, registerConfig
 * copies all three values from another config, and unregisterConfig runs init to restore those
 * defaults.
 */
package com.meituan.android.yoda;

import com.meituan.android.yoda.config.verify.IVerifyStrategyConfig;

public class YodaVerifyStrategyConfig implements IVerifyStrategyConfig{
    public final static int VERIFY_SPEECH_MODE_DISABLE = 0;
    public final static int VERIFY_SPEECH_MODE_ALL = 1;
    public final static int VERIFY_SPEECH_MODE_CLIENT = 2;
    public final static int VERIFY_SPEECH_MODE_SERVER = 3;
    public final static int RETRY_FACE_AUTH = 1;

    private int faceVerifySpeechMode = VERIFY_SPEECH_MODE_DISABLE;
    private int businessVerifyTimeOut = 0;
    private boolean retryFaceAuth = false;

    private YodaVerifyStrategyConfig(){
        init();
    }

    public static YodaVerifyStrategyConfig newInstance() {
        return new YodaVerifyStrategyConfig();
    }

    /**
     * Stored unchecked; a value outside 0 to 3 is returned as is by getVerifySpeechMode.
     */
    public YodaVerifyStrategyConfig setFaceVerifySpeechMode(int verifyMode){
        faceVerifySpeechMode = verifyMode;
        return this;
    }

    public YodaVerifyStrategyConfig setBusinessVerifyTimeOut(int timeoutInSeconds){
        businessVerifyTimeOut = timeoutInSeconds;
        return this;
    }

    public YodaVerifyStrategyConfig setRetryFaceAuth(boolean isRetry) {
        retryFaceAuth = isRetry;
        return this;
    }

    @Override
    public void registerConfig(IVerifyStrategyConfig config) {
        // A null config leaves the current values unchanged rather than resetting them;
        // unregisterConfig does the reset.
        if (null == config) {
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
     * Single source of the defaults, shared by the constructor and unregisterConfig so both end in
     * the same state.
     */
    private void init() {
        faceVerifySpeechMode = VERIFY_SPEECH_MODE_DISABLE;
        businessVerifyTimeOut = 0;
        retryFaceAuth = false;
    }
}
