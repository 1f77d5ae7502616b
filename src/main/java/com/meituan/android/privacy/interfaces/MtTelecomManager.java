/*
 * Declares the TelecomManager calls offered through the privacy layer, both account and number
 * reads and in-call state. The signatures match the platform methods, so an implementation can
 * forward each call.
 */
package com.meituan.android.privacy.interfaces;

import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import java.util.List;

/**
 * Guarded TelecomManager as the privacy layer hands it out (DefTelecomMgr is its default).
 */
public interface MtTelecomManager {

    PhoneAccountHandle getDefaultOutgoingPhoneAccount(String uriScheme);

    PhoneAccountHandle getUserSelectedOutgoingPhoneAccount();

    List<PhoneAccountHandle> getCallCapablePhoneAccounts();

    List<PhoneAccountHandle> getSelfManagedPhoneAccounts();

    boolean isVoiceMailNumber(PhoneAccountHandle accountHandle, String number);

    String getVoiceMailNumber(PhoneAccountHandle accountHandle);

    /**
     * Returns a phone number read for the given account, as the platform method does.
     */
    String getLine1Number(PhoneAccountHandle accountHandle);

    boolean isInCall();

    boolean isInManagedCall();

    boolean isTtySupported();

    void showInCallScreen(boolean showDialpad);
}
