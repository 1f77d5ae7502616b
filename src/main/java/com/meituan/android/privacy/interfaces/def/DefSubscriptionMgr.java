/*
 * Exposes SIM subscription queries through MtSubscriptionManager by handing them to the platform
 * SubscriptionManager, which it gets from the base class's context. A null context or a failing
 * lookup leaves the manager null. Each method then returns a neutral answer: null for single
 * records, a new empty list for lists, 0 for the count and false for the id check.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.meituan.android.privacy.interfaces.MtSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class DefSubscriptionMgr extends DefBaseMgr implements MtSubscriptionManager {

    private SubscriptionManager manager;

    /**
     * Needs API 22 because the subscription service constant does not exist below it; the methods
     * marked Q need API 29.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public DefSubscriptionMgr(Context context, String appKey){
        super(context, appKey);
        if(mContext != null){
            try{
                manager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            }catch (Exception e){
            }
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public SubscriptionInfo getActiveSubscriptionInfo(int subId) {
        // Null both when no manager exists and when the platform has no active subscription with
        // this id.
        return manager == null ? null : manager.getActiveSubscriptionInfo(subId);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(int slotIndex) {
        return manager == null ? null : manager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        // Only the case with no manager maps to a new empty list; the platform's own result is
        // returned as it is.
        return manager == null ? new ArrayList<SubscriptionInfo>() : manager.getActiveSubscriptionInfoList();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public int getActiveSubscriptionInfoCount() {
        return manager == null ? 0 : manager.getActiveSubscriptionInfoCount();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean isActiveSubscriptionId(int subId) {
        // Short-circuit evaluation stops the platform call from running when no manager exists.
        return manager != null && manager.isActiveSubscriptionId(subId);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NonNull
    @Override
    public List<SubscriptionInfo> getOpportunisticSubscriptions() {
        return manager == null ? new ArrayList<SubscriptionInfo>() : manager.getOpportunisticSubscriptions();
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NonNull
    @Override
    public List<SubscriptionInfo> getSubscriptionsInGroup(@NonNull ParcelUuid groupUuid) {
        return manager == null ? new ArrayList<SubscriptionInfo>() : manager.getSubscriptionsInGroup(groupUuid);
    }
}
