package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.content.Context;

/**
 * An activity never started, on the application context, so that the system can be asked whether
 * a permission's rationale should show while no real activity is at hand.
 */
public class FakeActivity extends Activity {

    public FakeActivity(Context base) {
        attachBaseContext(base);
    }
}
