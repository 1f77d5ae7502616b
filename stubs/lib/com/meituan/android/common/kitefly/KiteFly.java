// Stand-in for the KiteFly log-reporting SDK's entry (com.meituan.android.common.kitefly.KiteFly):
// only its debug switch, read by the disc cache; off unless the host turns it on.
package com.meituan.android.common.kitefly;

public class KiteFly {
    public static boolean isDebug = false;
}
