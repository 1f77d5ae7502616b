/*
 * Declares the SubscriptionManager reads offered through the privacy layer. The signatures match
 * the platform methods, so an implementation can forward each call or refuse it.
 */
package com.meituan.android.privacy.interfaces;

import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import java.util.List;

/**
 * Guarded SubscriptionManager as the privacy layer hands it out (DefSubscriptionMgr is its default).
 */
public interface MtSubscriptionManager {

    SubscriptionInfo getActiveSubscriptionInfo(int subId);

    SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(int slotIndex);

    List<SubscriptionInfo> getActiveSubscriptionInfoList();

    int getActiveSubscriptionInfoCount();

    boolean isActiveSubscriptionId(int subId);

    List<SubscriptionInfo> getOpportunisticSubscriptions();

    /**
     * groupUuid names a subscription group; the platform lists the subscriptions that share it.
     */
    List<SubscriptionInfo> getSubscriptionsInGroup(@NonNull ParcelUuid groupUuid);
}
