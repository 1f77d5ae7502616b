// Stand-in for the LX analytics SDK's com.meituan.android.common.statistics.Interface.AbsEnvironment.
package com.meituan.android.common.statistics.Interface;

/** The app-supplied values attached to every recorded event. */
public abstract class AbsEnvironment {
    public abstract String getAPP();

    public abstract String getUUID();

    public abstract String getLng();

    public abstract String getLat();

    public abstract String getCh();

    public abstract String getLch();
}
