/*
 * Keeps the host's required parameters in one process-wide holder until AccountGlobal reads them.
 */
package com.meituan.epassport.constants;

import com.meituan.epassport.EPassportSDK;

/**
 * Holds the parameters the host app handed in at install.
 */
public class AsyncFetchParam {
    private static final AsyncFetchParam INSTANCE = new AsyncFetchParam();
    /**
     * Null until setParamInterface runs; AccountGlobal then falls back to empty values.
     */
    private EPassportSDK.IRequiredParams mParams;

    public static AsyncFetchParam getInstance() {
        return INSTANCE;
    }

    public void setParamInterface(EPassportSDK.IRequiredParams params) {
        mParams = params;
    }

    public EPassportSDK.IRequiredParams getParamInterface() {
        return mParams;
    }
}
