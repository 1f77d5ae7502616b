/*
 * Creates service instances on demand from a key-to-class-name map, loading the named class
 * through the stored ClassLoader via InstanceCreator on each lookup. getService uses the key fixed
 * at construction. getServiceByKey accepts any key and returns null for an empty key or for a key
 * with no class name.
 */
package com.sankuai.meituan.serviceloader;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class ServiceCreator<T> {
    private final String key;
    private final Map<String, String> keyToClassName;
    private final ClassLoader classLoader;

    ServiceCreator(Map<String, String> keyToClassName, String key, ClassLoader classLoader) {
        this.key = key;
        this.keyToClassName = keyToClassName;
        this.classLoader = classLoader;
    }

    public String getKey() {
        return key;
    }

    /**
     * 按创建时给定的key创建service实例，key为空时返回null
     */
    public T getService() {
        return TextUtils.isEmpty(key) ? null : getServiceByKey(key);
    }

    public Set<String> getKeySet() {
        // Returns the map's own key set, not a copy.
        return keyToClassName.keySet();
    }

    public T getServiceByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String className = keyToClassName.get(key);
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        return (T) InstanceCreator.getInstance(classLoader, className);
    }

}
