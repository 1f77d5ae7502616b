// Stand-in for the Horn remote-config SDK's com.meituan.android.common.horn.HornConfiguration.
package com.meituan.android.common.horn;

import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;

public abstract class HornConfiguration {
    public abstract IUUIDService uuidService();

    public abstract ISharkPushService sharkPushService();
}
