/*
 * Shows the environment list kept in DevOnekeySwitchTestEnv's static state as a ListFragment. Rows
 * with child environments toggle their isDisplay flag; leaf rows carry a switch that selects or
 * clears the current environment. Tapping a leaf opens TestEnvUrlListActivity for its id. A
 * refresh menu item reloads the data. The fragment registers itself as the OpenTestEnvListener, so
 * finished loads redraw the list through testEnvFinish.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

public class TestEnvListFragment extends ListFragment implements DevOnekeySwitchTestEnv.OpenTestEnvListener {

    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        DevOnekeySwitchTestEnv.initDataList(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Count and items come straight from DevOnekeySwitchTestEnv, so each
                // notifyDataSetChanged rereads the shared state.
                return DevOnekeySwitchTestEnv.getEnvObjectCount();
            }

            @Override
            public String getItem(int position) {
                DevOnekeySwitchTestEnv.EnvObject object = null;
                object = DevOnekeySwitchTestEnv.getEnvObjectWithPosition(position);
                if (object == null) {
                    return "";
                }
                return object.name;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; click handling relies on position, not id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_devmode_testenv, parent, false);
                }
                final DevOnekeySwitchTestEnv.EnvObject object = DevOnekeySwitchTestEnv.getEnvObjectWithPosition(position);
                if (object != null) {
                    ((TextView) convertView.findViewById(R.id.name)).setText(object.name);
                } else {
                    ((TextView) convertView.findViewById(R.id.name)).setText("");
                }
                Switch aSwitch = (Switch) convertView.findViewById(R.id.envswitch);
                // Null rows and rows with child environments get no switch; INVISIBLE keeps the
                // row layout the same as leaf rows.
                if (object == null || object.envObjectList.size() > 0) {
                    aSwitch.setVisibility(View.INVISIBLE);
                } else {
                    aSwitch.setVisibility(View.VISIBLE);
                    // The old listener is removed before setChecked, so that setting the state of
                    // a recycled view does not fire a previous row's listener and switch
                    // environments.
                    aSwitch.setOnCheckedChangeListener(null);
                    // Selection is compared by reference against
                    // DevOnekeySwitchTestEnv.curEnvObject.
                    if (object == DevOnekeySwitchTestEnv.curEnvObject) {
                        aSwitch.setChecked(true);
                    } else {
                        aSwitch.setChecked(false);
                    }
                    aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking makes this row current and saves it; unchecking reverts to
                            // online URLs. Either way, the list redraws so at most one switch, the
                            // current object's, appears on.
                            if (isChecked) {
                                DevOnekeySwitchTestEnv.curEnvObject = object;
                                DevOnekeySwitchTestEnv.saveCurEnv(false);
                            } else {
                                DevOnekeySwitchTestEnv.switchOnlineUrl();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }

                return convertView;
            }
        };
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DevOnekeySwitchTestEnv.EnvObject object = DevOnekeySwitchTestEnv.getEnvObjectWithPosition(position);
        if (object == null) {
            return;
        }
        // A group row flips its isDisplay flag and redraws; a leaf row opens the URL list for its
        // environment.
        if (object.envObjectList.size() > 0) {
            object.isDisplay = !object.isDisplay;
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TestEnvUrlListActivity.class);
            // TestEnvUrlListActivity reads the environment from the "envId" extra.
            intent.putExtra("envId", object.id);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.devmode_testenv_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            //刷新接口调数据并设置进去
            DevOnekeySwitchTestEnv.refreshTestEnvDataList(this);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void testEnvFinish() {
        adapter.notifyDataSetChanged();
    }
}
