/*
 * Filters environment URL entries by a search key, case-insensitively. The key is reduced to its
 * pinyin initials through CharacterParser. It is matched as a substring against each of the five
 * URL fields and against the module name's initials. The raw key is also matched against the
 * module name itself.
 */
package com.sankuai.meituan.switchtestenv;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：本地搜索url
 */

class LocalUrlSearch {

    /**
     * A null or empty key returns the input list itself rather than a copy. Otherwise a new list
     * of matches is returned, empty when dataList is null or empty.
     */
    static List<DevOnekeySwitchTestEnv.EnvUrlObject> search(CharSequence key, List<DevOnekeySwitchTestEnv.EnvUrlObject> dataList) {
        if (key == null) {
            return dataList;
        }
        String keyWord = key.toString();
        if (TextUtils.isEmpty(keyWord)) {
            return dataList;
        }
        // If pinyin loading failed this is null, so only the raw-key check on moduleName can still
        // match.
        String keyWordFirstLetter = CharacterParser.getFirstLetter(keyWord);
        List<DevOnekeySwitchTestEnv.EnvUrlObject> filterList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (DevOnekeySwitchTestEnv.EnvUrlObject envUrlObject : dataList) {
                if (contains(envUrlObject, keyWordFirstLetter, keyWord)) {
                    filterList.add(envUrlObject);
                }
            }
        }
        return filterList;
    }


    /**
     * Checks are tried in order and the first hit wins. Example: key "Pay" stays "Pay" as ASCII
     * and matches moduleName "PayCenter", because getFirstLetter leaves ASCII unchanged and both
     * sides are lowercased.
     */
    private static boolean contains(DevOnekeySwitchTestEnv.EnvUrlObject url, String keyWordFirstLetter, String originKey) {
        if (url == null) {
            return false;
        }
        if (contains(keyWordFirstLetter, url.envHttpUrl)) {
            return true;
        }
        if (contains(keyWordFirstLetter, url.envHttpsUrl)) {
            return true;
        }
        if (contains(keyWordFirstLetter, url.prodHttpUrl)) {
            return true;
        }
        if (contains(keyWordFirstLetter, url.prodHttpsUrl)) {
            return true;
        }
        if (contains(keyWordFirstLetter, url.effectUrl)) {
            return true;
        }
        if (containsFirstLetters(keyWordFirstLetter, url.moduleName)) {
            return true;
        }
        if (contains(originKey, url.moduleName)) {
            return true;
        }
        return false;
    }

    private static boolean containsFirstLetters(String key, String src) {
        String target = CharacterParser.getFirstLetter(src);
        return contains(key, target);
    }

    private static boolean containsPinyin(String key, String src) {
        String target = CharacterParser.getSpelling(src);
        return contains(key, target);
    }

    /**
     * Both sides are lowercased before the substring test; an empty or null key or source never
     * matches.
     */
    private static boolean contains(String key, String src) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(src)) {
            return false;
        }
        return src.toLowerCase().contains(key.toLowerCase());
    }
}
