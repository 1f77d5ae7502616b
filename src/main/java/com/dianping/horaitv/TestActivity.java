/*
 * Displays the video play test layout as a plain AppCompat screen, with no logic beyond setting
 * the content view.
 */
package com.dianping.horaitv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videoplay_test_layout);

    }

}
