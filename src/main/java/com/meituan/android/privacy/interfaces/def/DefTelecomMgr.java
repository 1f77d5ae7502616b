/*
 * Wraps the platform TelecomManager behind the MtTelecomManager interface and forwards each call
 * straight to the system service. The constructor looks up the service once and keeps it in a
 * field. Every method checks that field for null first. When it is null, the method returns a
 * fixed fallback (null, an empty list or false) or does nothing, instead of calling through.
 * Callers must still respect the API level each method is annotated with, because nothing here
 * checks the running version.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.meituan.android.privacy.interfaces.MtTelecomManager;

import java.util.ArrayList;
import java.util.List;

public class DefTelecomMgr extends DefBaseMgr implements MtTelecomManager {

    /**
     * Stays null when the context is null or the lookup throws; every method treats null as "no
     * telecom service".
     */
    private TelecomManager manager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DefTelecomMgr(Context context, String appKey) {
        super(context, appKey);
        // mContext is set by DefBaseMgr during super(...); a null context skips the lookup and
        // leaves manager null.
        if (mContext != null) {
            try {
                // Any exception here is swallowed, so construction never fails on a device without
                // the telecom service.
                manager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            } catch (Exception e) {
                // service unavailable; manager stays null
            }
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public PhoneAccountHandle getDefaultOutgoingPhoneAccount(String uriScheme) {
        return manager == null ? null : manager.getDefaultOutgoingPhoneAccount(uriScheme);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() {
        return manager == null ? null : manager.getUserSelectedOutgoingPhoneAccount();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public List<PhoneAccountHandle> getCallCapablePhoneAccounts() {
        // Returns a new empty list instead of null so callers can iterate without a null check;
        // each call builds a separate list.
        return manager == null ? new ArrayList<PhoneAccountHandle>() : manager.getCallCapablePhoneAccounts();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public List<PhoneAccountHandle> getSelfManagedPhoneAccounts() {
        return manager == null ? new ArrayList<PhoneAccountHandle>() : manager.getSelfManagedPhoneAccounts();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean isVoiceMailNumber(PhoneAccountHandle accountHandle, String number) {
        // The short-circuit && skips the system call and yields false when manager is null.
        return manager != null && manager.isVoiceMailNumber(accountHandle, number);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public String getVoiceMailNumber(PhoneAccountHandle accountHandle) {
        return manager == null ? null : manager.getVoiceMailNumber(accountHandle);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public String getLine1Number(PhoneAccountHandle accountHandle) {
        return manager == null ? null : manager.getLine1Number(accountHandle);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean isInCall() {
        return manager != null && manager.isInCall();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean isInManagedCall() {
        return manager != null && manager.isInManagedCall();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public boolean isTtySupported() {
        return manager != null && manager.isTtySupported();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void showInCallScreen(boolean showDialpad) {
        // Without the service the request is dropped silently; nothing is shown and the caller
        // gets no signal.
        if (manager != null) {
            manager.showInCallScreen(showDialpad);
        }
    }

}
