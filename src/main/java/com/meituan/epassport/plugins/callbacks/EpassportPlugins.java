package com.meituan.epassport.plugins.callbacks;

/**
 * The hooks the host registered; a plain hook stands in while none is.
 */
public class EpassportPlugins {
    private static final EpassportPlugins INSTANCE = new EpassportPlugins();
    private static final EpassportAccountLoginHook DEFAULT_LOGIN_HOOK = new EpassportAccountLoginHook();

    private EpassportAccountLoginHook mLoginHook;
    private EpassportSignUpHook mSignUpHook;

    public static EpassportPlugins getInstance() {
        return INSTANCE;
    }

    public void registerEpassportLoginHook(EpassportAccountLoginHook hook) {
        mLoginHook = hook;
    }

    public void unregisterEpassportLoginHook() {
        mLoginHook = null;
    }

    public EpassportAccountLoginHook getEpassportAccountLoginHook() {
        return mLoginHook == null ? DEFAULT_LOGIN_HOOK : mLoginHook;
    }

    public void registerEpassportSignUpHook(EpassportSignUpHook hook) {
        mSignUpHook = hook;
    }
}
