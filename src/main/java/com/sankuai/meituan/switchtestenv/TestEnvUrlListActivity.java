/*
 * Shows one environment's module addresses in a ListView. onCreate hands DevOnekeySwitchTestEnv
 * the application context, builds an adapter over its static envUrlObjectList and asks it to open
 * the environment named in the intent, with this activity as the listener. testEnvUrlFinish then
 * redraws the list, and onDestroy asks DevOnekeySwitchTestEnv to save the open environment.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The addresses of one environment (extra "envId"): per module its test and production http and
 * https addresses. Leaving the screen applies the rules when this is the current environment.
 */
public class TestEnvUrlListActivity extends Activity implements DevOnekeySwitchTestEnv.OpenTestEnvUrlListener {

    /**
     * Kept as a field so that testEnvUrlFinish can call notifyDataSetChanged on it.
     */
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed before any other DevOnekeySwitchTestEnv call on this screen; the application
        // context outlives this activity.
        DevOnekeySwitchTestEnv.setContext(getApplicationContext());
        setContentView(R.layout.devmode_testenvurl);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The static list is read on every call rather than copied, so the rows follow
                // whatever it holds, and a null list shows as empty.
                List<DevOnekeySwitchTestEnv.EnvUrlObject> list = DevOnekeySwitchTestEnv.envUrlObjectList;
                return list == null ? 0 : list.size();
            }

            @Override
            public DevOnekeySwitchTestEnv.EnvUrlObject getItem(int position) {
                return DevOnekeySwitchTestEnv.envUrlObjectList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is offered, and every field of a
                // recycled row is overwritten below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_devmode_testenvurl, parent, false);
                }
                // The environment and production names each appear twice, once beside the http
                // address and once beside the https address.
                DevOnekeySwitchTestEnv.EnvUrlObject url = getItem(position);
                ((TextView) convertView.findViewById(R.id.modulename)).setText(url.moduleName);
                ((TextView) convertView.findViewById(R.id.env_http_name)).setText(url.envName);
                ((TextView) convertView.findViewById(R.id.env_http_url)).setText(url.envHttpUrl);
                ((TextView) convertView.findViewById(R.id.env_https_name)).setText(url.envName);
                ((TextView) convertView.findViewById(R.id.env_https_url)).setText(url.envHttpsUrl);
                ((TextView) convertView.findViewById(R.id.prod_http_name)).setText(url.prodName);
                ((TextView) convertView.findViewById(R.id.prod_http_url)).setText(url.prodHttpUrl);
                ((TextView) convertView.findViewById(R.id.prod_https_name)).setText(url.prodName);
                ((TextView) convertView.findViewById(R.id.prod_https_url)).setText(url.prodHttpsUrl);
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // A missing envId extra arrives as -1.
        DevOnekeySwitchTestEnv.setOpenEnvObject(getIntent().getIntExtra("envId", -1), this, false);
    }

    @Override
    public void testEnvUrlFinish() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, each time this screen is destroyed.
        DevOnekeySwitchTestEnv.saveOpenEnvObject();
    }
}
