/*
 * Keeps an in-memory copy of one A/B-test entry read from CIP storage, stored as a single string
 * of the form key_value. The constructor registers itself as a storage listener and then parses
 * the current value, and later changes to that key or removal of the whole group refresh or reset
 * the copy. Any missing or malformed entry resets the pair to the empty markers -1 and the empty
 * string.
 */
package com.sankuai.meituan.kernel.net.base;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

public class NetLabCIPStorage implements ICIPStorageChangeListener {

    protected static final int LOCAL_UA_ERROR = 8;//本地UA注入错误
    public static final String PREF_PREFIX_NET_LAB_KEY_VALUE = "netlab_key_value";
    protected static final String USER_AGENT = "User-Agent";
    protected static final String NET_LAB_FUNCTION_VALUE_EMPTY = "";
    protected static final int NET_LAB_FUNCTION_KEY_EMPTY = -1;
    private static final String NAB_LAB_FUNCTION_SPLIT_KEY = "_";
    private static final int NAB_LAB_FUNCTION_KEY_VALUE_LENGTH = 2;
    /**
     * Volatile because storage callbacks write these fields while other threads read them through
     * the getters.
     */
    private volatile int netLabFunctionKey;
    private volatile String netLabFunctionValue;

    public NetLabCIPStorage() {
        CIPStorageCenter cipStorageCenter = StorageUtil.instance(NetAnalyseInfoSingleton.getApplication());
        cipStorageCenter.registerCIPStorageChangeListener(this);
        updateNetLabPref(cipStorageCenter);
    }


    @Override
    public void onStorageChanged(String group, CIPStorageConfig config, String key) {
        // Reads from the storage of the group that changed; changes to any other key are ignored.
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(NetAnalyseInfoSingleton.getApplication(),
                group);
        if (PREF_PREFIX_NET_LAB_KEY_VALUE.equals(key)) {
            updateNetLabPref(cipStorageCenter);
        }
    }

    @Override
    public void onAllRemoved(String group, CIPStorageConfig config) {
        clearNetLabPref();
    }

    /**
     * @param netLabKey   At给出的一个唯一代号，针对于每一项Abtest功能
     * @param netLabValue 灰度桶中的一个唯一代号，需要根据每一项Abtest分组出灰度桶
     * @return 存储的Key value值是否是正常数据
     */
    public boolean isNetLabFunctionOpened(int netLabKey, String netLabValue) {
        // Checks only the arguments, not the stored pair: (5, "b") gives true, while (-1, "b"),
        // (5, "") and (5, null) give false.
        if (netLabValue == null) {
            return false;
        }
        return netLabKey != NET_LAB_FUNCTION_KEY_EMPTY && !TextUtils.equals(netLabValue, NET_LAB_FUNCTION_VALUE_EMPTY);
    }


    public int getNetLabFunctionKey() {
        return netLabFunctionKey;
    }

    public String getNetLabFunctionValue() {
        return netLabFunctionValue;
    }

    private void updateNetLabPref(CIPStorageCenter cipStorageCenter) {
        String netLabListStr = cipStorageCenter.getString(PREF_PREFIX_NET_LAB_KEY_VALUE, null);
        if (!TextUtils.isEmpty(netLabListStr)) {
            // For example "12_b" yields key 12 and value "b"; "12_b_c" splits into three parts and
            // "12_" into one, since split drops trailing empty strings, so both are cleared.
            String[] keyValueStr = netLabListStr.split(NAB_LAB_FUNCTION_SPLIT_KEY);
            if (keyValueStr.length == NAB_LAB_FUNCTION_KEY_VALUE_LENGTH) {
                try {
                    // Parsing runs before either field is assigned, so a non-numeric key such as
                    // "x_b" or "_b" throws and the pair is cleared rather than half-updated.
                    netLabFunctionKey = Integer.valueOf(keyValueStr[0]);
                    netLabFunctionValue = keyValueStr[1];
                } catch (NumberFormatException e) {
                    //抛出异常的时候说明key 或者 value存储的数据结构是有错误的
                    clearNetLabPref();
                }
            } else {
                //数组长度不是2的时候说明存储Key Value的方式不对
                clearNetLabPref();
            }
        } else {
            clearNetLabPref();
        }
    }

    private void clearNetLabPref() {
        netLabFunctionKey = NET_LAB_FUNCTION_KEY_EMPTY;
        netLabFunctionValue = NET_LAB_FUNCTION_VALUE_EMPTY;
    }

    public boolean isLocalUAError(int errorCode) {
        return errorCode == LOCAL_UA_ERROR;
    }

}
