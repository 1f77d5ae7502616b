/*
 * Holds the SDK-wide state as one enum instance: the host parameters, read lazily from
 * AsyncFetchParam, and the callbacks and bind-phone data one step of a flow stores for later
 * screens to fetch. isServicePhone and isERP both answer through getAccountParams, so whichever
 * runs first fixes the parameters for the rest of the process. Callbacks are plain fields that
 * init methods set and reset methods clear, with no locking.
 */
package com.meituan.epassport.constants;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;

/**
 * The SDK's shared state: the host's parameters and the callbacks of the flow under way.
 */
public enum AccountGlobal {
    /**
     * The only instance; callers reach all state through AccountGlobal.INSTANCE.
     */
    INSTANCE;

    /** partType of an ERP (tenant) login. */
    private static final int PART_TYPE_ERP = 1;

    private BizInitParams mAccountParams;
    private EPassportSDK.ILoginCallback mLoginCallback;
    private EPassportSDK.ISignUpCallback mSignUpCallback;
    private EPassportSDK.IBindPhoneCallback mBindPhoneCallback;
    private EPassportSDK.IBackPressedCallback mBackPressedCallback;
    private BizInfoResult mBindPhoneData;

    /**
     * Built once from the parameters installed by the host (empty ones before install).
     */
    public synchronized BizInitParams getAccountParams() {
        // Built on the first call and kept: if the host has not installed its parameters yet, an
        // empty phone and part type 0 are cached, and a later install is not seen.
        if (mAccountParams == null) {
            EPassportSDK.IRequiredParams params = AsyncFetchParam.getInstance().getParamInterface();
            mAccountParams = params == null ? new BizInitParams("", 0)
                    : new BizInitParams(params.getBizServicePhone(), params.getPartType());
        }
        return mAccountParams;
    }

    public boolean isServicePhone() {
        // True only for a non-empty service phone; null and "" both count as none.
        return !TextUtils.isEmpty(getAccountParams().getBizServicePhone());
    }

    public boolean isERP() {
        // Before install partType is 0, so this answers false.
        return getAccountParams().getPartType() == PART_TYPE_ERP;
    }

    public void initLoginCallback(EPassportSDK.ILoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public EPassportSDK.ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    public void resetLoginCallback(FragmentActivity activity) {
        mLoginCallback = null;
    }

    public void initSignUpCallback(EPassportSDK.ISignUpCallback signUpCallback) {
        mSignUpCallback = signUpCallback;
    }

    public EPassportSDK.ISignUpCallback getSignUpCallback() {
        return mSignUpCallback;
    }

    public void resetSignUpCallback(FragmentActivity activity) {
        mSignUpCallback = null;
    }

    public void initBindPhoneCallback(EPassportSDK.IBindPhoneCallback bindPhoneCallback) {
        mBindPhoneCallback = bindPhoneCallback;
    }

    public EPassportSDK.IBindPhoneCallback getBindPhoneCallback() {
        return mBindPhoneCallback;
    }

    public void initBackPressedCallback(EPassportSDK.IBackPressedCallback backPressedCallback) {
        mBackPressedCallback = backPressedCallback;
    }

    public EPassportSDK.IBackPressedCallback getBackPressedCallback() {
        return mBackPressedCallback;
    }

    public void setBindPhoneData(BizInfoResult bindPhoneData) {
        mBindPhoneData = bindPhoneData;
    }

    public BizInfoResult getBindPhoneData() {
        return mBindPhoneData;
    }
}
