/*
 * Shows the queue list layout as a plain AppCompat screen, setting the content view and adding no
 * other behaviour.
 */
package com.dianping.horaitv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class QueueListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_list_layout);
    }
}
