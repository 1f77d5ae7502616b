/*
 * Wraps read and display calls on the Android TelecomManager so that each one runs inside a
 * callback handed to MtSystemCallManager.getSystemCallResult, together with an operation key, the
 * caller's bizKey and the single-entry array "Phone.bans". The constructor looks up the
 * TelecomManager once from the application context, and every method relies on that stored
 * instance. If the lookup failed, each method returns null or false, or does nothing, without
 * touching the call manager. Boolean results come back boxed and are turned into false when null.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.meituan.android.privacy.interfaces.MtTelecomManager;

import java.util.List;

/**
 * 描述: MtTelecomManager实现类
 */
public class MtTelecomManagerImpl implements MtTelecomManager {

    /**
     * Passed unchanged to every getSystemCallResult call, so all operations from one instance
     * share the same business key.
     */
    private String bizKey;
    private MtSystemCallManager systemCallManager;
    /**
     * Stays null when the lookup below throws or the system returns no service, which is why each
     * method checks it first.
     */
    private TelecomManager telecomManager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MtTelecomManagerImpl(@NonNull Context context, @NonNull String bizKey) {
        this.bizKey = bizKey;
        this.systemCallManager = new MtSystemCallManager();
        try {
            // Any exception is swallowed here, so construction never fails; callers then see the
            // null fallbacks from each method instead of an error.
            this.telecomManager = (TelecomManager) context.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
        } catch (Exception e) {

        }
    }

    /**
     * Returns null without consulting the call manager when no TelecomManager exists; otherwise
     * the result is whatever getSystemCallResult returns for the key "telecom.gDOPAccount".
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public PhoneAccountHandle getDefaultOutgoingPhoneAccount(final String uriScheme) {
        if (telecomManager == null) {
            return null;
        }
        // The anonymous SystemCall captures uriScheme, which is why the parameter is final; the
        // real query happens only inside call().
        return systemCallManager.getSystemCallResult("telecom.gDOPAccount", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<PhoneAccountHandle>() {
            @Override
            public PhoneAccountHandle call() {
                return telecomManager.getDefaultOutgoingPhoneAccount(uriScheme);
            }
        });
    }

    /**
     * Unlike the other methods, this one is marked Nullable, and it needs the highest API level in
     * the class.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Nullable
    @Override
    public PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() {
        if (telecomManager == null) {
            return null;
        }
        return systemCallManager.getSystemCallResult("telecom.gUSOPAccount", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<PhoneAccountHandle>() {
            @Override
            public PhoneAccountHandle call() {
                return telecomManager.getUserSelectedOutgoingPhoneAccount();
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public List<PhoneAccountHandle> getCallCapablePhoneAccounts() {
        if (telecomManager == null) {
            return null;
        }
        // The list from the call manager is returned as is, so callers must handle null both from
        // a missing TelecomManager and from getSystemCallResult.
        return systemCallManager.getSystemCallResult("telecom.gCCPAccounts", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<PhoneAccountHandle>>() {
            @Override
            public List<PhoneAccountHandle> call() {
                return telecomManager.getCallCapablePhoneAccounts();
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<PhoneAccountHandle> getSelfManagedPhoneAccounts() {
        if (telecomManager == null) {
            return null;
        }
        return systemCallManager.getSystemCallResult("telecom.gSMPAccounts", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<PhoneAccountHandle>>() {
            @Override
            public List<PhoneAccountHandle> call() {
                return telecomManager.getSelfManagedPhoneAccounts();
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isVoiceMailNumber(final PhoneAccountHandle accountHandle, final String number) {
        if (telecomManager == null) {
            return false;
        }
        // This is the only call that passes a trailing false to getSystemCallResult; the null
        // check below applies regardless.
        Boolean result = systemCallManager.getSystemCallResult("telecom.iVMNumber", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isVoiceMailNumber(accountHandle, number);
            }
        }, false);
        // Unboxing a null Boolean would throw NullPointerException, so a null result becomes
        // false; for example, a null from the manager yields false, not a crash.
        return result != null ? result : false;
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getVoiceMailNumber(final PhoneAccountHandle accountHandle) {
        if (telecomManager == null) {
            return null;
        }
        // The accountHandle is forwarded untouched; any null handling is left to TelecomManager.
        return systemCallManager.getSystemCallResult("telecom.gVMNumber", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<String>() {
            @Override
            public String call() {
                return telecomManager.getVoiceMailNumber(accountHandle);
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getLine1Number(final PhoneAccountHandle accountHandle) {
        if (telecomManager == null) {
            return null;
        }
        // This follows the same pattern as getVoiceMailNumber but uses the key
        // "telecom.gL1Number", so the two lookups stay separate operations to the call manager.
        return systemCallManager.getSystemCallResult("telecom.gL1Number", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<String>() {
            @Override
            public String call() {
                return telecomManager.getLine1Number(accountHandle);
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isInCall() {
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.getSystemCallResult("telecom.iICall", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isInCall();
            }
        });
        // The same null-to-false mapping as in isVoiceMailNumber, but this call passes no trailing
        // false argument.
        return result != null ? result : false;
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isInManagedCall() {
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.getSystemCallResult("telecom.iIMCall", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isInManagedCall();
            }
        });
        return result != null ? result : false;
    }

    /**
     * Needs API level P; callers on older releases must not reach this method.
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.P)
    public boolean isTtySupported() {
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.getSystemCallResult("telecom.iTSupported", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isTtySupported();
            }
        });
        // The method returns false both when the TelecomManager is missing and when the manager's
        // result is null, so false cannot tell "unsupported" apart from "not queried".
        return result != null ? result : false;
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showInCallScreen(final boolean showDialpad) {
        if (telecomManager == null) {
            return;
        }
        // The Void-typed result is discarded, because this call only triggers a screen and returns
        // nothing.
        systemCallManager.getSystemCallResult("telecom.sICScreen", bizKey, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                telecomManager.showInCallScreen(showDialpad);
                // call() must return something for Void, and null is the only value that type
                // allows.
                return null;
            }
        });
    }
}
