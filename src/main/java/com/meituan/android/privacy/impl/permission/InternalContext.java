package com.meituan.android.privacy.impl.permission;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the privacy layer passes for its own checks; those are not logged.
 */
public class InternalContext extends ContextWrapper {

    public InternalContext(Context base) {
        super(base);
    }
}
