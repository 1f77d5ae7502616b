/*
 * Exposes the subscription queries of Android's SubscriptionManager through the
 * MtSubscriptionManager interface, routing each one through an MtSystemCallManager. The
 * constructor looks up the platform service once; every query method first checks that handle and
 * returns an empty value (null, an empty list, 0 or false) when it is missing. Otherwise the
 * method wraps the real platform query in a SystemCall whose call() runs it, and passes it to
 * getSystemCallResult with a per-method key, the stored bid and the "Phone.bans" tag, returning
 * what that yields.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.meituan.android.privacy.interfaces.MtSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
@SuppressLint("MissingPermission")
public class MtSubscriptionManagerImpl implements MtSubscriptionManager {

    /**
     * Stays null if the service lookup fails; each query method checks it before doing anything
     * else.
     */
    private SubscriptionManager mSubscriptionManager;
    private MtSystemCallManager mSystemCallManager;
    private Context mContext;
    /**
     * Passed unchanged to every getSystemCallResult call.
     */
    private String bid;

    public MtSubscriptionManagerImpl(@NonNull final Context context, @NonNull final String bid) {
        this.bid = bid;
        mContext = context;
        mSystemCallManager = new MtSystemCallManager();
        // The context is annotated non-null but still checked, so a null context leaves
        // mSubscriptionManager null instead of throwing here.
        if (mContext != null) {
            try {
                // Uses the application context to look up the service. Any exception is logged and
                // swallowed, so construction succeeds and later queries take their empty fallback.
                mSubscriptionManager = (SubscriptionManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            } catch (Exception e) {
                Log.e("MtSubscriptionMgrImpl", e.toString());
            }
        }
    }

    @Override
    public SubscriptionInfo getActiveSubscriptionInfo(final int subId) {
        if (mSubscriptionManager == null) {
            return null;
        }
        // The key string is distinct for each query method. subId is final so the anonymous
        // SystemCall can capture it; the platform call only happens inside call().
        return mSystemCallManager.getSystemCallResult("subscription.gASInfo", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<SubscriptionInfo>() {
            @Override
            public SubscriptionInfo call() {
                return mSubscriptionManager.getActiveSubscriptionInfo(subId);
            }
        });
    }

    @Override
    public SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(final int slotIndex) {
        if (mSubscriptionManager == null) {
            return null;
        }
        // Same pattern as getActiveSubscriptionInfo, with slotIndex captured instead of a
        // subscription id.
        return mSystemCallManager.getSystemCallResult("subscription.gASIFSSIndex", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<SubscriptionInfo>() {
            @Override
            public SubscriptionInfo call() {
                return mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
            }
        });
    }

    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        if (mSubscriptionManager == null) {
            return new ArrayList<>();
        }
        // When the service is available, the list returned here is whatever getSystemCallResult
        // returns.
        return mSystemCallManager.getSystemCallResult("subscription.gASIList", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<SubscriptionInfo>>() {
            @Override
            public List<SubscriptionInfo> call() {
                return mSubscriptionManager.getActiveSubscriptionInfoList();
            }
        });
    }

    @Override
    public int getActiveSubscriptionInfoCount() {
        if (mSubscriptionManager == null) {
            return 0;
        }
        // The result is held as a boxed Integer because the manager hands back an object that may
        // be null.
        Integer result = mSystemCallManager.getSystemCallResult("subscription.gASICount", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Integer>() {
            @Override
            public Integer call() {
                return mSubscriptionManager.getActiveSubscriptionInfoCount();
            }
        });
        // Mapping null to 0 avoids a NullPointerException from unboxing, so callers always get a
        // number.
        return result != null ? result : 0;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean isActiveSubscriptionId(final int subscriptionId) {
        if (mSubscriptionManager == null) {
            return false;
        }
        Boolean result = mSystemCallManager.getSystemCallResult("subscription.iASId", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return mSubscriptionManager.isActiveSubscriptionId(subscriptionId);
            }
        });
        // A null Boolean from the manager becomes false, for the same unboxing reason as the
        // count.
        return result != null ? result : false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public @NonNull
    List<SubscriptionInfo> getOpportunisticSubscriptions() {
        if (mSubscriptionManager == null) {
            return new ArrayList<>();
        }
        return mSystemCallManager.getSystemCallResult("subscription.gOSubscriptions", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<SubscriptionInfo>>() {
            @Override
            public List<SubscriptionInfo> call() {
                return mSubscriptionManager.getOpportunisticSubscriptions();
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public @NonNull
    List<SubscriptionInfo> getSubscriptionsInGroup(@NonNull final ParcelUuid groupUuid) {
        if (mSubscriptionManager == null) {
            return new ArrayList<>();
        }
        return mSystemCallManager.getSystemCallResult("subscription.gSIGroup", bid, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<SubscriptionInfo>>() {
            @Override
            public List<SubscriptionInfo> call() {
                // groupUuid is passed to the platform query unchanged.
                return mSubscriptionManager.getSubscriptionsInGroup(groupUuid);
            }
        });
    }
}
