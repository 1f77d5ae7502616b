/*
 * The activity only hosts the web fragment and passes the back key on to it.
 */
package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.R;
import com.sankuai.meituan.android.knb.KNBWebFragment;

/**
 * Shows a verification web page (the intent's "url") in the web container.
 */
public class YodaKNBActivity extends FragmentActivity {
    private static final String KNB_KEY_URL = "url";

    private KNBWebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yoda_activity_knb);
        mWebFragment = (KNBWebFragment) getSupportFragmentManager().findFragmentById(R.id.yoda_knb_container);
        // After recreation the fragment manager restores the fragment, so it is reused here
        // instead of being added a second time.
        if (mWebFragment == null) {
            mWebFragment = new KNBWebFragment();
            Bundle args = new Bundle();
            // The url is copied from the intent extra into the fragment's arguments under the same
            // key.
            args.putString(KNB_KEY_URL, getIntent().getStringExtra(KNB_KEY_URL));
            mWebFragment.setArguments(args);
            // commitNow attaches the fragment before onCreate returns, so mWebFragment is in place
            // when onBackPressed first runs.
            getSupportFragmentManager().beginTransaction().add(R.id.yoda_knb_container, mWebFragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity on its own; the fragment
        // decides.
        mWebFragment.onBackPressed();
    }
}
