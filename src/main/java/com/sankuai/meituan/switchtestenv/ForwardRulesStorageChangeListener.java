/*
 * Keeps the forward rules in step with storage. A single instance registers itself with CIPStorage
 * for change events. It also asks the SP adapter to report changes to the app's default
 * preferences file. When the "forward_rules" key changes, the new string set is passed to
 * DevOnekeySwitchTestEnv.updateRuleList.
 */
package com.sankuai.meituan.switchtestenv;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;

import java.util.Collections;

/**
 * forward_rules 变更时更新规则列表
 */
class ForwardRulesStorageChangeListener implements ICIPStorageChangeListener {

    /**
     * Key of the string set watched in storage and read back when it changes.
     */
    private static final String KEY_FORWARD_RULES = "forward_rules";

    /**
     * Reading the holder's field loads the holder class, which constructs and registers the
     * singleton exactly once. DevOnekeySwitchTestEnv.mContext must already be set.
     */
    static void init() {
        ForwardRulesStorageChangeListener listener = ForwardRulesStorageChangeListenerInnerClass.sInstance;//保证单例初始化
    }

    private static class ForwardRulesStorageChangeListenerInnerClass {
        private static ForwardRulesStorageChangeListener sInstance = new ForwardRulesStorageChangeListener();
    }

    private ForwardRulesStorageChangeListener() {
        // Matches the default shared-preferences file name, so edits made through that file also
        // raise storage change events.
        String preferenceName = DevOnekeySwitchTestEnv.mContext.getPackageName() + "_preferences";
        CIPStorageCenter storageCenter = CIPStorageCenter.getDefaultStorageCenter(DevOnekeySwitchTestEnv.mContext);
        storageCenter.registerCIPStorageChangeListener(this);
        CIPStorageSPAdapter.adapter(storageCenter).registerChangeListener(preferenceName);
    }

    @Override
    public void onStorageChanged(String channel, CIPStorageConfig config, String key) {
        // The third argument names the changed entry. The rules are then read from the storage
        // named by channel, or an empty set when absent.
        if (KEY_FORWARD_RULES.equals(key)) {
            DevOnekeySwitchTestEnv.updateRuleList(CIPStorageCenter.instance(DevOnekeySwitchTestEnv.mContext, channel).getStringSet(KEY_FORWARD_RULES, Collections.<String>emptySet()));
        }
    }

    /**
     * Clearing a whole channel is ignored: the rule list keeps its last value.
     */
    @Override
    public void onAllRemoved(String channel, CIPStorageConfig config) {
    }

}
