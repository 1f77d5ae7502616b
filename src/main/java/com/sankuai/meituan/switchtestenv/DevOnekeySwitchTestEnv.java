/*
 * Switches a debug build between production hosts and a chosen test environment, and rewrites
 * request URLs to match. Environment lists and per-environment URL lists are fetched through
 * DevOnekeySwitchTestEnvRetrofit, parsed from maps into EnvObject and EnvUrlObject, and kept in
 * static fields. When an environment is applied, its URL rows become "formal=>target" forward
 * rules, which are saved under KEY_FORWARD_RULES in the package's "_preferences" store and cached
 * in sRuleList for getRuleUrl. Most static methods read mContext, so a public entry point that
 * calls setContext must run first. Registered listeners are told when a switch finishes.
 */
package com.sankuai.meituan.switchtestenv;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 环境切换调试工具
 */
public class DevOnekeySwitchTestEnv {
    /**
     * Stored through the adapter in the "_preferences" store; -1 means no environment is selected.
     */
    private static final String KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_ID = "key_dev_one_key_switch_test_env_id";
    /**
     * Unlike the id, the name is written straight into the default storage center without the
     * "_preferences" name, so both stores must be read to restore a selection.
     */
    private static final String KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_NAME = "key_dev_one_key_switch_test_env_name";
    /**
     * scanUrlSwitchTestEnv requires a scanned string to start with this prefix and parses the rest
     * as the id, e.g. "...envId=42" gives 42.
     */
    public static final String SCAN_URL_MODEL = "iapp://www.prod.example/oneclick?envId=";
    /**
     * Each entry in the stored set has the form "formal=>target"; updateRuleList splits entries on
     * "=>".
     */
    public static final String KEY_FORWARD_RULES = "forward_rules";

    /**
     * Each production/test pair below is a fallback: switchToTestUrl uses the test host only when
     * the fetched map has no target for the production host.
     */
    private static final String BASEAPIURL = "http://apimobile.prod.example";
    private static final String BASEAPIURL_TEST = "http://api.mobile.wpt.test.example";
    private static final String BASEGROUPAPIURL = "http://apimobile.prod.example/group";
    private static final String BASEGROUPAPIURL_TEST = "http://api.mobile.wpt.test.example/group";

    private static final String PLATFORM_PASSPORT = "https://passport.prod.example";
    private static final String PLATFORM_PASSPORT_TEST = "https://passport.wpt.test.example";

    private static final String PLATFORM_YODA = "https://verify.prod.example";
    private static final String PLATFORM_YODA_TEST = "https://verify.inf.dev.example";

    private static final String PLATFORM_AOP = "http://aop.prod.example";
    private static final String PLATFORM_AOP_TEST = "http://aop.wpt.test.example";

    private static final String PLATFORM_OPEN = "http://open.prod.example";
    /**
     * The http and https open hosts are separate keys, so each one gets its own rule even though
     * both fall back to the same test host.
     */
    private static final String PLATFORM_OPEN_HTTPS = "https://open.prod.example";
    private static final String PLATFORM_OPEN_TEST = "https://open.wpt.test.example";

    private static final String PLATFORM_MPAY_HTTPS = "https://mpay.prod.example";
    private static final String PLATFORM_MPAY_TEST = "http://mpay.paymt.paydev.example";

    private static final String PLATFORM_PAY_HTTPS = "https://pay.prod.example";
    private static final String PLATFORM_PAY_TEST = "https://stable.pay.dev.example";

    // 以下为本地代码和测试地址的映射关系，如果测试地址做了变更可能需要从这里修改
    private static final String PLATFORM_RPC = "http://rpc.prod.example";
    private static final String PLATFORM_RPC_TEST = "http://rpc.food.test.example";

    private static final String FOOD_RPC_HTTPS = "https://rpc.prod.example";
    private static final String FOOD_RPC_HTTPS_TEST = "https://rpc.food.test.example";

    private static final String FOOD_HOME = "http://apifood.prod.example";
    private static final String FOOD_HOME_TEST = "http://api.food.test.example";

    private static final String PLATFORM_MEITUAN = "http://www.prod.example";
    private static final String PLATFORM_MEITUAN_TEST = "http://www.test.example";

    private static final String PLATFORM_ORDER = "http://ordercenter.prod.example";
    private static final String PLATFORM_ORDER_TEST = "http://ordercenter.wpt.test.example";

    /**
     * Backed by a WeakHashMap, so listeners are held weakly and drop out once nothing else
     * references them; callers must keep their own strong reference.
     */
    private static Set<SwitchTestEnvListener> weakHashSet = Collections.newSetFromMap(new WeakHashMap<SwitchTestEnvListener, Boolean>());

    /**
     * Placeholder token in template rules; getRuleUrl's offsets of idPos + 4 depend on its
     * four-character length.
     */
    private static final String ID = "{id}";

    private static final String MAOYAN_API = "http://api.movie.example";
    private static final String MAOYAN_API_TEST = "http://api.be.avatar.movie.test.example/api";

    /**
     * Always an application context; volatile so that a value set on one thread is seen by the
     * others.
     */
    static volatile Context mContext;

    /**
     * 设置环境切换监听事件
     */
    public static void setSwitchTestEnvListener(SwitchTestEnvListener switchTestEnvListener) {
        // Null is ignored, and because the set holds each listener once, registering the same
        // listener twice has no extra effect.
        if (switchTestEnvListener == null) return;
        weakHashSet.add(switchTestEnvListener);
    }

    /**
     * 移除环境切换监听事件
     */
    public static void removeSwitchTestEnvListener(SwitchTestEnvListener switchTestEnvListener) {
        if (switchTestEnvListener == null) return;
        weakHashSet.remove(switchTestEnvListener);
    }

    /**
     * 设置 context
     */
    static void setContext(Context context) {
        // Keeps only the application context so that no Activity is retained; a null context
        // throws NullPointerException here.
        mContext = context.getApplicationContext();
    }

    /**
     * 映射联调与线上地址
     */
    private static void mapFormalTestUrl(Set<String> tempSet, List<String> tempList, String formalUrl, String testUrl, Map<String, String> testEnvUrlMap) {
        // If the fetched map has a target for formalUrl, that target is used and formalUrl is
        // marked in tempSet so addNewTestUrl does not emit it again; otherwise the built-in test
        // host is used, e.g. no entry for the passport host gives "passport prod=>passport test".
        String ip = testEnvUrlMap.get(formalUrl);
        if (ip != null) {
            tempList.add(formalUrl + "=>" + ip);
            tempSet.add(formalUrl);
        } else {
            tempList.add(formalUrl + "=>" + testUrl);
        }
    }

    /**
     * 获取联调测试地址
     */
    private static String getTestUrl(Set<String> tempSet, String formalUrl, Map<String, String> testEnvUrlMap) {
        // Returns the fetched target, or null when there is none, and marks formalUrl as consumed
        // only when a target was found.
        String ip = testEnvUrlMap.get(formalUrl);
        if (ip != null) {
            tempSet.add(formalUrl);
        }
        return ip;
    }

    /**
     * 增加新的线上地址与联调测试地址的映射关系
     */
    private static void addNewTestUrl(Set<String> tempSet, List<String> tempList, Map<String, String> testEnvUrlMap) {
        // Adds rules for fetched hosts outside the built-in list, so every map key ends up
        // forwarded once.
        for (String key : testEnvUrlMap.keySet()) {
            if (!tempSet.contains(key)) {
                tempList.add(key + "=>" + testEnvUrlMap.get(key));
            }
        }
    }

    /**
     * 切换到联调测试地址
     */
    static void switchToTestUrl(Map<String, String> testEnvUrlMap, int currentEnvId) {
        // tempSet records the formal hosts already taken from the map; tempList collects the rule
        // strings.
        HashSet<String> tempSet = new HashSet<String>();
        ArrayList<String> tempList = new ArrayList<String>();
        mapFormalTestUrl(tempSet, tempList, PLATFORM_PASSPORT, PLATFORM_PASSPORT_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_YODA, PLATFORM_YODA_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, BASEAPIURL, BASEAPIURL_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_AOP, PLATFORM_AOP_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_OPEN, PLATFORM_OPEN_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_OPEN_HTTPS, PLATFORM_OPEN_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_MPAY_HTTPS, PLATFORM_MPAY_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_PAY_HTTPS, PLATFORM_PAY_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_RPC, PLATFORM_RPC_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, FOOD_RPC_HTTPS, FOOD_RPC_HTTPS_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, FOOD_HOME, FOOD_HOME_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_MEITUAN, PLATFORM_MEITUAN_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, PLATFORM_ORDER, PLATFORM_ORDER_TEST, testEnvUrlMap);
        mapFormalTestUrl(tempSet, tempList, MAOYAN_API, MAOYAN_API_TEST, testEnvUrlMap);
        addNewTestUrl(tempSet, tempList, testEnvUrlMap);

        // Converting to a set drops duplicate rule strings, so the order of the calls above does
        // not affect the stored result.
        Set<String> resultSet = new HashSet<String>(tempList);
        String name = mContext.getPackageName() + "_preferences";

        // The rules are saved first and then cached, so getRuleUrl uses the new rules right away
        // without reading storage.
        CIPStorageSPAdapter.adapter(CIPStorageCenter.getDefaultStorageCenter(mContext)).setStringSet(KEY_FORWARD_RULES, resultSet, name);
        updateRuleList(resultSet);

        if (weakHashSet != null) {
            // Callers run saveEnv after this call, so the stored id is still the previous one.
            // Listeners are notified only when the environment really changes; re-applying the
            // stored environment, as on startup, sends no notification.
            if (getEnvId() != currentEnvId) {
                for (SwitchTestEnvListener switchTestEnvListener : weakHashSet) {
                    switchTestEnvListener.switchTestEnvFinish(false);
                }
            }
        }
    }

    /**
     * 切换到线上地址
     */
    static void switchBackOnlineUrl() {
        // Deletes the stored rules and empties the cache. Unlike switchToTestUrl, it notifies
        // listeners every time, passing true.
        String name = mContext.getPackageName() + "_preferences";
        CIPStorageSPAdapter.adapter(CIPStorageCenter.getDefaultStorageCenter(mContext)).remove(KEY_FORWARD_RULES, name);

        removeRuleList();

        if (weakHashSet != null) {
            for (SwitchTestEnvListener switchTestEnvListener : weakHashSet) {
                switchTestEnvListener.switchTestEnvFinish(true);
            }
        }
    }

    /**
     * 获取当前环境名称
     */
    @Deprecated
    public static String getCurrentEnvName() {
        // Returns only the in-memory name, so it is "" until the environment list has been loaded
        // and the current environment resolved.
        if (curEnvObject == null) return "";
        if (TextUtils.isEmpty(curEnvObject.name)) return "";
        return curEnvObject.name;
    }

    /**
     * 获取当前环境名称
     */
    public static String getCurrentEnvName(Context context) {
        // Sets the context lazily if it was never set. The in-memory name is used first, and the
        // stored name is the fallback, so a name is available before the list is fetched.
        if (mContext == null && context != null) {
            setContext(context);
        }
        if (mContext == null) {
            return "";
        }
        if (curEnvObject != null) {
            if (!TextUtils.isEmpty(curEnvObject.name)) {
                return curEnvObject.name;
            }
        }

        return CIPStorageCenter.getDefaultStorageCenter(mContext).getString(KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_NAME, "");
    }

    /**
     * 根据环境选中项索引拿到对应 envObject
     */
    static EnvObject getEnvObjectWithPosition(int position) {
        // Flattens the list in display order: each top-level entry takes one position and is
        // followed by its children only if it has some and isDisplay is true. Example: [A, G(c1,
        // c2, shown), H(c3, hidden)] gives 0=A, 1=G, 2=c1, 3=c2, 4=H, and 5 returns null.
        if (position < 0) return null;
        int i = 0;
        for (EnvObject element : envObjectList) {
            if (position == i) {
                return element;
            }
            i++;
            if (element.envObjectList.size() == 0) {
                continue;
            }
            if (!element.isDisplay) {
                continue;
            }
            for (EnvObject child : element.envObjectList) {
                if (position == i) {
                    return child;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * 获取环境列表数目
     */
    static int getEnvObjectCount() {
        // Uses the same counting rule as getEnvObjectWithPosition, and the two must stay in step;
        // the example list counts 5.
        int i = 0;
        for (EnvObject element : envObjectList) {
            i++;
            if (element.envObjectList.size() == 0) {
                continue;
            }
            if (!element.isDisplay) {
                continue;
            }
            i += element.envObjectList.size();
        }
        return i;
    }

    /**
     * 根据 envId 获取 envObject
     */
    static EnvObject getEnvObjectWithId(int id) {
        // Top-level ids are checked before children, and group ids share this search. Finding a
        // child sets its parent's isDisplay to true, which expands the group so the child gets a
        // position. A negative id such as the stored -1 returns null.
        if (id < 0) return null;
        for (EnvObject element : envObjectList) {
            if (element.id == id) {
                return element;
            }
            for (EnvObject child : element.envObjectList) {
                if (child.id == id) {
                    element.isDisplay = true;
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 拿到环境表上当前环境的 envobject
     */
    static void initCurEnv() {
        // Leaves curEnvObject null when the stored id is -1 or is not in the current list.
        curEnvObject = getEnvObjectWithId(getEnvId());
    }

    /**
     * 储存当前环境
     */
    static void saveEnv(int envId, String name) {
        // An empty or null name removes the stored name, so switchOnlineUrl's saveEnv(-1, null)
        // clears both the id and the name.
        String prefsName = mContext.getPackageName() + "_preferences";
        CIPStorageCenter sdkStorage = CIPStorageCenter.getDefaultStorageCenter(mContext);
        CIPStorageSPAdapter.adapter(sdkStorage).setInteger(KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_ID, envId, prefsName);
        if (TextUtils.isEmpty(name)) {
            sdkStorage.remove(KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_NAME);
        } else {
            sdkStorage.setString(KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_NAME, name);
        }
    }

    /**
     * 获取当前环境id
     */
    static int getEnvId() {
        // Returns -1 when no id has been stored.
        String name = mContext.getPackageName() + "_preferences";
        return CIPStorageSPAdapter.adapter(CIPStorageCenter.getDefaultStorageCenter(mContext)).getInteger(KEY_DEV_ONE_KEY_SWITCH_TEST_ENV_ID, -1, name);
    }

    /**
     * 切换到线上，删除环境转发关系，环境删除适配
     */
    static void switchOnlineUrl() {
        // Clears the in-memory selection before removing the rules, so getCurrentEnvName falls
        // back to storage, which saveEnv then empties.
        curEnvObject = null;
        switchBackOnlineUrl();
        saveEnv(-1, null);
    }

    /**
     * 刷新联调测试地址列表
     */
    static void refreshTestEnvDataList(OpenTestEnvListener openTestEnvListener) {
        // Always discards the list and fetches it again. The shared testEnvListener keeps only the
        // latest callback, so a second call made before the first response replaces the first
        // caller's callback.
        envObjectList.clear();
        curEnvObject = null;
        testEnvListener.setOpenTestEnvListener(openTestEnvListener);
        DevOnekeySwitchTestEnvRetrofit.getOnekeySwitchTestEnvList(testEnvListener);
    }

    /**
     * 初始化联调测试地址列表
     */
    static void initDataList(OpenTestEnvListener openTestEnvListener) {
        // With no stored environment, getEnvId gives -1 and the lookup returns null, so the list
        // is cleared and fetched on every call; a stored id that is no longer in the list also
        // forces a fetch.
        if (getEnvObjectWithId(getEnvId()) == null) {
            envObjectList.clear();
            curEnvObject = null;
        }
        if (envObjectList.size() == 0) {
            testEnvListener.setOpenTestEnvListener(openTestEnvListener);
            DevOnekeySwitchTestEnvRetrofit.getOnekeySwitchTestEnvList(testEnvListener);
        }
    }

    /**
     * 根据 json 解析出的列表创建环境列表
     */
    static void createDataList() {
        // Builds only into an empty list. Core entries become flat top-level items, and each
        // common group becomes a top-level item whose children come from "commonEnvList".
        if (envObjectList.size() > 0) return;
        if (DevOnekeySwitchTestEnvRetrofit.envMap == null) return;
        Map _envMap = (Map) DevOnekeySwitchTestEnvRetrofit.envMap.get("data");
        if (_envMap == null) return;
        List _coreEnvList = (List) _envMap.get("coreEnv");
        List _commonEnvList = (List) _envMap.get("commonEnv");
        if (_coreEnvList != null) {
            for (Object elementObject : _coreEnvList) {
                Map element = (Map) elementObject;
                String envName = (String) element.get("envName");
                if (TextUtils.isEmpty(envName)) continue;
                // Ids arrive as Double and are truncated to int, e.g. 12.0 gives 12; a missing id
                // throws NullPointerException. Entries with an empty name are skipped.
                int envId = (int) ((Double) element.get("id")).doubleValue();
                envObjectList.add(new EnvObject(envName, envId));
            }
        }
        if (_commonEnvList != null) {
            for (Object elementObject : _commonEnvList) {
                Map element = (Map) elementObject;
                String groupName = (String) element.get("groupName");
                if (TextUtils.isEmpty(groupName)) continue;
                // Group ids go into the same id field as environment ids, so getEnvObjectWithId
                // can return a group.
                int groupId = (int) ((Double) element.get("groupId")).doubleValue();
                EnvObject groupObject = new EnvObject(groupName, groupId);
                envObjectList.add(groupObject);
                List _envList = (List) element.get("commonEnvList");
                if (_envList != null) {
                    for (Object envObject : _envList) {
                        Map envMap = (Map) envObject;
                        String envName = (String) envMap.get("envName");
                        if (TextUtils.isEmpty(envName)) continue;
                        int envId = (int) ((Double) envMap.get("id")).doubleValue();
                        groupObject.envObjectList.add(new EnvObject(envName, envId));
                    }
                }
            }
        }
    }

    /**
     * One module's URL row from a URL-list response; the rule-building code reads only
     * prodHttpUrl, prodHttpsUrl and effectUrl.
     */
    static final class EnvUrlObject {
        int moduleId;
        String moduleName;
        String envName;
        String envHttpUrl;
        String envHttpsUrl;
        String prodName;
        String prodHttpUrl;
        String prodHttpsUrl;
        String effectUrl;
    }

    /**
     * Either a single environment or a group. Children are held in envObjectList, URL rows are
     * filled in lazily after a URL fetch, and isDisplay decides whether the children take list
     * positions.
     */
    static final class EnvObject {
        String name;
        int id;
        List<EnvObject> envObjectList = new ArrayList<EnvObject>();
        List<EnvUrlObject> envUrlObjectList = new ArrayList<EnvUrlObject>();
        boolean isDisplay;

        EnvObject(String env, int envIndex) {
            name = env;
            id = envIndex;
        }
    }

    /**
     * curEnvObject is the applied environment, and openEnvObject is the one whose URLs are being
     * viewed; envUrlObjectList points at the viewed environment's rows.
     */
    static EnvObject curEnvObject;
    static EnvObject openEnvObject;
    static List<EnvObject> envObjectList = new ArrayList<EnvObject>();
    static List<EnvUrlObject> envUrlObjectList = new ArrayList<EnvUrlObject>();

    /**
     * Drops the viewed-rows reference, then re-applies rules only when the viewed environment is
     * the current one and has cached rows.
     */
    static void saveOpenEnvObject() {
        envUrlObjectList = null;
        if (openEnvObject == curEnvObject && curEnvObject != null) {
            Map<String, String> testEnvUrlMap = createNormalAndTestUrlMap(curEnvObject.envUrlObjectList);
            if (testEnvUrlMap == null) return;
            switchToTestUrl(testEnvUrlMap, curEnvObject.id);
            saveEnv(curEnvObject.id, curEnvObject.name);
        }
    }

    static interface OpenTestEnvListener {
        void testEnvFinish();
    }

    static interface OpenTestEnvUrlListener {
        void testEnvUrlFinish();
    }

    /**
     * An unknown id leaves openEnvObject null and returns without calling the listener. When
     * needRefresh is set, the cached rows are cleared to force a fetch; cached rows are returned
     * synchronously, and otherwise the rows arrive through the shared testEnvUrlOpenListener.
     */
    static void setOpenEnvObject(int id, OpenTestEnvUrlListener openTestEnvUrlListener, boolean needRefresh) {
        openEnvObject = getEnvObjectWithId(id);
        if (openEnvObject == null) return;
        if (needRefresh) {
            openEnvObject.envUrlObjectList.clear();
        }
        if (openEnvObject.envUrlObjectList.size() > 0) {
            envUrlObjectList = openEnvObject.envUrlObjectList;
            if (openTestEnvUrlListener != null) {
                openTestEnvUrlListener.testEnvUrlFinish();
            }
        } else {
            testEnvUrlOpenListener.setOpenTestEnvUrlListener(openTestEnvUrlListener);
            DevOnekeySwitchTestEnvRetrofit.getOnekeySwitchTestEnvUrlList(openEnvObject.id, testEnvUrlOpenListener);
        }
    }

    /**
     * Cached rows are applied at once. Without them, the rows are fetched and applied when they
     * arrive in testEnvUrlListener, and prompt decides whether toasts are shown.
     */
    static void saveCurEnv(boolean prompt) {
        if (curEnvObject == null) return;
        if (curEnvObject.envUrlObjectList.size() > 0) {
            Map<String, String> testEnvUrlMap = createNormalAndTestUrlMap(curEnvObject.envUrlObjectList);
            if (testEnvUrlMap == null) return;
            switchToTestUrl(testEnvUrlMap, curEnvObject.id);
            saveEnv(curEnvObject.id, curEnvObject.name);
        } else {
            testEnvUrlListener.setPrompt(prompt);
            DevOnekeySwitchTestEnvRetrofit.getOnekeySwitchTestEnvUrlList(curEnvObject.id, testEnvUrlListener);
        }
    }

    private static Map<String, String> createNormalAndTestUrlMap(List<EnvUrlObject> envUrlObjectList) {
        if (envUrlObjectList == null || envUrlObjectList.size() == 0) return null;
        Map<String, String> testEnvUrlMap = new HashMap<String, String>();
        for (EnvUrlObject element : envUrlObjectList) {
            testEnvUrlMap.put(element.prodHttpUrl, element.effectUrl);
            testEnvUrlMap.put(element.prodHttpsUrl, element.effectUrl);
        }
        return testEnvUrlMap;
    }

    /**
     * Appends to the environment's existing rows without clearing them; callers clear the list
     * first when they want a fresh set.
     */
    static void createEnvUrlObjectList(Map map, EnvObject envObject) {
        if (map == null || envObject == null) return;
        List envUrlList = (List) map.get("data");
        if (envUrlList == null) return;
        for (Object envUrl : envUrlList) {
            Map urlMap = (Map) envUrl;
            EnvUrlObject envUrlObject = new EnvUrlObject();
            envUrlObject.moduleId = (int) ((Double) urlMap.get("moduleId")).doubleValue();
            envUrlObject.moduleName = (String) urlMap.get("moduleName");
            envUrlObject.envName = (String) urlMap.get("envName");
            envUrlObject.envHttpUrl = (String) urlMap.get("envHttpUrl");
            envUrlObject.envHttpsUrl = (String) urlMap.get("envHttpsUrl");
            envUrlObject.prodName = (String) urlMap.get("prodName");
            envUrlObject.prodHttpUrl = (String) urlMap.get("prodHttpUrl");
            envUrlObject.prodHttpsUrl = (String) urlMap.get("prodHttpsUrl");
            envUrlObject.effectUrl = (String) urlMap.get("effectUrl");
            envObject.envUrlObjectList.add(envUrlObject);
        }
    }

    /**
     * Shared callback objects: each holds at most one pending caller or prompt flag at a time.
     */
    static TestEnvUrlOpenListener testEnvUrlOpenListener = new TestEnvUrlOpenListener();
    static TestEnvUrlListener testEnvUrlListener = new TestEnvUrlListener();
    static TestEnvListener testEnvListener = new TestEnvListener();

    /**
     * Runs when the environment list arrives: it builds the list, resolves the stored environment,
     * and re-applies its rules silently before notifying and releasing the caller's callback.
     */
    static final class TestEnvListener implements DevOnekeySwitchTestEnvRetrofit.TestEnvListener {
        OpenTestEnvListener openTestEnvListener;

        TestEnvListener() {
        }

        void setOpenTestEnvListener(OpenTestEnvListener openTestEnvListener) {
            this.openTestEnvListener = openTestEnvListener;
        }

        @Override
        public void testEnvFinish(Map testEnvMap) {
            // This order is required: initCurEnv needs the built list, and saveCurEnv needs
            // curEnvObject.
            createDataList();
            initCurEnv();
            saveCurEnv(false);
            if (openTestEnvListener != null) {
                openTestEnvListener.testEnvFinish();
            }
            openTestEnvListener = null;
        }

        @Override
        public void testEnvFailure() {
            // On failure the caller's callback is released without being called.
            openTestEnvListener = null;
        }
    }

    /**
     * Applies a fetched URL list for one environment; isPrompt comes from the last saveCurEnv
     * call.
     */
    static final class TestEnvUrlListener implements DevOnekeySwitchTestEnvRetrofit.TestEnvUrlListener {

        private boolean isPrompt;

        TestEnvUrlListener() {
        }

        void setPrompt(boolean prompt) {
            isPrompt = prompt;
        }

        @Override
        public void testEnvUrlFinish(Map testEnvUrlListMap, int envId) {
            // An id that is no longer in the list is ignored, with no toast even when prompting is
            // on.
            EnvObject envObject = getEnvObjectWithId(envId);
            if (envObject != null) {
                createEnvUrlObjectList(testEnvUrlListMap, envObject);
                Map<String, String> testEnvUrlMap = createNormalAndTestUrlMap(envObject.envUrlObjectList);
                // A response with no rows is reported as a failure and no rules are changed.
                if (testEnvUrlMap == null) {
                    if (isPrompt) {
                        showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
                    }
                    return;
                }
                switchToTestUrl(testEnvUrlMap, envObject.id);
                saveEnv(envObject.id, envObject.name);
                if (isPrompt) {
                    showToast(R.string.dev_switch_test_env_success, String.valueOf(envId));
                }
            }
        }

        @Override
        public void testEnvFailure(int envId) {
            if (isPrompt) {
                showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
            }
        }
    }

    /**
     * Stores the fetched rows on the environment, publishes them as the viewed rows, and notifies
     * the caller; rules change only when the viewed environment is also the current one.
     */
    static final class TestEnvUrlOpenListener implements DevOnekeySwitchTestEnvRetrofit.TestEnvUrlListener {

        OpenTestEnvUrlListener openTestEnvUrlListener;

        TestEnvUrlOpenListener() {
        }

        void setOpenTestEnvUrlListener(OpenTestEnvUrlListener listener) {
            openTestEnvUrlListener = listener;
        }


        @Override
        public void testEnvUrlFinish(Map testEnvUrlListMap, int envId) {
            EnvObject envObject = getEnvObjectWithId(envId);
            if (envObject == null) {
                openTestEnvUrlListener = null;
                return;
            }
            createEnvUrlObjectList(testEnvUrlListMap, envObject);
            envUrlObjectList = envObject.envUrlObjectList;
            if (openTestEnvUrlListener != null) {
                openTestEnvUrlListener.testEnvUrlFinish();
            }
            openTestEnvUrlListener = null;
            // This is a reference comparison: rules are applied only when curEnvObject and
            // openEnvObject are the same object.
            if (curEnvObject != openEnvObject) return;
            Map<String, String> testEnvUrlMap = createNormalAndTestUrlMap(envObject.envUrlObjectList);
            if (testEnvUrlMap == null) return;
            switchToTestUrl(testEnvUrlMap, envObject.id);
            saveEnv(envObject.id, envObject.name);
        }

        @Override
        public void testEnvFailure(int envId) {
            openTestEnvUrlListener = null;
        }
    }

    /**
     * Handles scanned ids that are not in the local list. Its rows go into a standalone list that
     * is not cached on any EnvObject, and every outcome shows a toast.
     */
    static final class TestEnvUrlScanListener implements DevOnekeySwitchTestEnvRetrofit.TestEnvUrlListener {

        TestEnvUrlScanListener() {
        }

        @Override
        public void testEnvUrlFinish(Map testEnvUrlListMap, int envId) {
            List<EnvUrlObject> envUrlObjectList = createEnvUrlObjectList(testEnvUrlListMap);
            Map<String, String> testEnvUrlMap = createNormalAndTestUrlMap(envUrlObjectList);
            if (testEnvUrlMap == null) {
                showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
                return;
            }
            switchToTestUrl(testEnvUrlMap, envId);
            EnvObject envObject = getEnvObjectWithId(envId);
            // If the id is still unknown, the name is saved as null, which removes any stored
            // name.
            saveEnv(envId, envObject != null ? envObject.name : null);
            showToast(R.string.dev_switch_test_env_success, String.valueOf(envId));
        }

        @Override
        public void testEnvFailure(int envId) {
            showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
        }
    }

    static TestEnvUrlScanListener testEnvUrlScanListener = new TestEnvUrlScanListener();

    /**
     * 创建地址列表
     */
    static List<EnvUrlObject> createEnvUrlObjectList(Map map) {
        // Returns a new list, which is empty when the map is null or has no "data" list; moduleId
        // goes through the same Double-to-int truncation as above.
        List<EnvUrlObject> resultList = new ArrayList<EnvUrlObject>();
        if (map == null) return resultList;
        List envUrlList = (List) map.get("data");
        if (envUrlList == null) return resultList;
        for (Object envUrl : envUrlList) {
            Map urlMap = (Map) envUrl;
            EnvUrlObject envUrlObject = new EnvUrlObject();
            envUrlObject.moduleId = (int) ((Double) urlMap.get("moduleId")).doubleValue();
            envUrlObject.moduleName = (String) urlMap.get("moduleName");
            envUrlObject.envName = (String) urlMap.get("envName");
            envUrlObject.envHttpUrl = (String) urlMap.get("envHttpUrl");
            envUrlObject.envHttpsUrl = (String) urlMap.get("envHttpsUrl");
            envUrlObject.prodName = (String) urlMap.get("prodName");
            envUrlObject.prodHttpUrl = (String) urlMap.get("prodHttpUrl");
            envUrlObject.prodHttpsUrl = (String) urlMap.get("prodHttpsUrl");
            envUrlObject.effectUrl = (String) urlMap.get("effectUrl");
            resultList.add(envUrlObject);
        }
        return resultList;
    }

    /**
     * Each element is a two-item array [formal, target]. updateRuleList replaces the list as a
     * whole, and all access is synchronized on the class.
     */
    private static List<String[]> sRuleList = new ArrayList<String[]>();

    /**
     * Reads storage only when the cache is empty; after a switch back online both the cache and
     * the stored set are empty, so each call reloads an empty set. Storage is reached through
     * mContext, not through the parameter.
     */
    private static synchronized void initRuleList(Context context) {
        if (sRuleList.size() != 0) return;
        String name = mContext.getPackageName() + "_preferences";
        CIPStorageCenter sdkStorage = CIPStorageCenter.getDefaultStorageCenter(mContext);
        updateRuleList(CIPStorageSPAdapter.adapter(sdkStorage).getStringSet(KEY_FORWARD_RULES, Collections.<String>emptySet(), name));
    }

    /**
     * Entries that do not split into exactly two parts are dropped: "a=>b=>c" gives three parts,
     * and "a=>" gives one because split drops trailing empty strings. A new list is built and
     * swapped in, so no reader sees a half-built list.
     */
    static synchronized void updateRuleList(Set<String> resultSet) {
        List<String[]> tempList = new ArrayList<String[]>();
        for (String fullUrl : resultSet) {
            String[] ruleArray = fullUrl.split("=>");
            if (ruleArray.length == 2) {
                tempList.add(ruleArray);
            }
        }
        sRuleList = tempList;
    }

    /**
     * Clears the list in place under the class lock.
     */
    private static synchronized void removeRuleList() {
        sRuleList.clear();
    }

    /**
     * 获取转发规则
     */
    public static synchronized String getRuleUrl(Context context, String key) {
        // Refreshes the context on every call and loads the rules if needed; a null or empty key
        // is returned unchanged.
        setContext(context);
        initRuleList(context);
        if (TextUtils.isEmpty(key)) return key;
        String tempKey = null;
        String rule = null;
        int keySize = 0;
        for (String[] ruleArray : sRuleList) {
            if (ruleArray[0].contains(ID) && ruleArray[1].contains(ID)) {
                int idPos = ruleArray[0].indexOf(ID);
                String prefix = ruleArray[0].substring(0, idPos);
                String suffix = null;
                if ((idPos + 4) < (ruleArray[0].length() - 1)) {
                    suffix = ruleArray[0].substring(idPos + 4, ruleArray[0].length() - 1);
                }
                StringBuilder regexBuilder = new StringBuilder();
                // Matches the prefix, then one or more letters or digits, then the suffix if there
                // is one.
                regexBuilder.append(prefix).append("[A-Za-z0-9]+");
                if (suffix == null) {
                    regexBuilder.append("");
                } else {
                    regexBuilder.append(suffix);
                }
                Pattern pattern = Pattern.compile(regexBuilder.toString());
                Matcher matcher = pattern.matcher(key);
                if (matcher.find()) {
                    String value = null;
                    int start = key.indexOf(prefix);
                    int end = -1;
                    if (suffix != null) {
                        end = key.indexOf(suffix, start + prefix.length());
                        value = key.substring(start + prefix.length(), end);
                    } else {
                        value = key.substring(start + prefix.length(), key.length());
                        int tempEnd = value.indexOf("/");
                        if (tempEnd == -1) {
                            end = key.length() - 1;
                        } else {
                            end = start + prefix.length() + tempEnd;
                            value = key.substring(start + prefix.length(), end);
                        }
                    }
                    if (value == null) {
                        continue;
                    }
                    int idPos2 = ruleArray[1].indexOf(ID);
                    String prefix2 = ruleArray[1].substring(0, idPos2);
                    String suffix2 = null;
                    if (idPos2 + 4 < ruleArray[1].length() - 1) {
                        suffix2 = ruleArray[1].substring(idPos2 + 4, ruleArray[1].length() - 1);
                    }
                    StringBuilder regexBuilder2 = new StringBuilder();
                    regexBuilder2.append(prefix2).append(value);
                    if (suffix2 == null) {
                        regexBuilder2.append("");
                    } else {
                        regexBuilder2.append(suffix2);
                    }
                    String value2 = regexBuilder2.toString();
                    return key.replaceFirst(regexBuilder.toString(), value2);
                }
            } else if (key.startsWith(ruleArray[0])) {
                int tempKeySize = ruleArray[0].length();
                if (tempKeySize > keySize) {
                    keySize = tempKeySize;
                    tempKey = ruleArray[0];
                    rule = ruleArray[1];
                }
            }
        }
        // If no prefix rule matched, the key is returned unchanged.
        return tempKey == null || rule == null ? key : (key.replaceFirst(tempKey, rule));
    }

    /**
     * 通过扫码切换联调测试地址
     */
    public static void scanUrlSwitchTestEnv(Context context, String msg) {
        // context must not be null. An empty message, a wrong prefix, an empty id or a non-numeric
        // id each end with a failure toast.
        setContext(context.getApplicationContext());
        if (TextUtils.isEmpty(msg)) {
            showToast(R.string.dev_switch_test_env_url_fail, null);
            return;
        }
        if (msg.indexOf(SCAN_URL_MODEL) != 0) {
            showToast(R.string.dev_switch_test_env_url_fail, msg);
            return;
        }
        String envIdStr = msg.substring(SCAN_URL_MODEL.length());
        if (TextUtils.isEmpty(envIdStr)) {
            showToast(R.string.dev_switch_test_env_url_fail, msg);
            return;
        }
        int envId = -1;
        try {
            envId = Integer.parseInt(envIdStr);
        } catch (Exception ex) {
            showToast(R.string.dev_switch_test_env_url_fail, msg);
            return;
        }
        // The local variable hides the field, so the field is written through the class name. For
        // a known id, its cached rows are cleared so that saveCurEnv(true) fetches fresh rows and
        // reports by toast; an unknown id goes straight to the scan listener.
        EnvObject curEnvObject = getEnvObjectWithId(envId);
        if (curEnvObject != null) {
            DevOnekeySwitchTestEnv.curEnvObject = curEnvObject;
            DevOnekeySwitchTestEnv.curEnvObject.envUrlObjectList.clear();
            saveCurEnv(true);
        } else {
            DevOnekeySwitchTestEnvRetrofit.getOnekeySwitchTestEnvUrlList(envId, testEnvUrlScanListener);
        }
    }


    /**
     * 初始化映射监听器
     */
    public static void initForwardRulesChangeListener(Context context) {
        // The application context is stored before the storage change listener is initialized.
        setContext(context.getApplicationContext());
        ForwardRulesStorageChangeListener.init();
    }

    /**
     * 显示 toast
     */
    private static void showToast(final int id, final String envId) {
        // A null or empty id is shown as "null". The text is resolved on the calling thread, and
        // the toast work is posted to the main looper.
        final String _envId = TextUtils.isEmpty(envId) ? "null" : envId;
        final String text = mContext.getResources().getString(id) + _envId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is shown again each second for three seconds and then cancelled. The
                // CountDownTimer is created inside this main-thread runnable, so it has a looper
                // to run on.
                final long duration = TimeUnit.SECONDS.toMillis(3);
                final Toast toast = Toast.makeText(mContext.getApplicationContext(),
                        text, Toast.LENGTH_LONG);
                toast.show();

                new CountDownTimer(duration, 1000) {
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    public void onFinish() {
                        toast.cancel();
                    }
                }.start();
            }
        });
    }

}
