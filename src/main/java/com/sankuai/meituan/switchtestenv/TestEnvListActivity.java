/*
 * Hosts the environment list screen. It sets the shared context and starts pinyin loading before
 * adding a TestEnvListFragment.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;

public class TestEnvListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevOnekeySwitchTestEnv.setContext(this.getApplicationContext());
        CharacterParser.init(this.getApplicationContext());
        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation.
        if (savedInstanceState == null) {
            TestEnvListFragment fragment = new TestEnvListFragment();
            this.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
