/*
 * Gives one MapId a typed key-value API on top of a shared MMKV instance. The instance is fetched
 * lazily from MMKVChannelStorageManager and dropped when onInstanceInvalid is called, so the next
 * access fetches it again. Primitive, string and string-set values go straight to MMKV under the
 * caller's key. An object is serialized to a JSON file named by the key's MD5 under the MapId's
 * object path, and MMKV stores that file path under the key with the "::Object::" prefix; getAll
 * maps those entries back to file contents. Caller keys that are empty or start with that prefix
 * are rejected.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 前端channel，持有当前用到的mmkv实例，setter，getter等都通过这里进行
 */
class MMKVChannelStorageOperator implements IKVStorageOperator, IMMKVInstanceSubscriber {
    /**
     * Marks internal keys that hold an object's file path rather than its value.
     */
    private static final String KEY_PREFIX_FOR_OBJECT = "::Object::";

    final private MapId mapId;
    final private int mode;
    /**
     * volatile so the double-checked read in ensureMMKVInstance sees a fully set reference, and so
     * other threads see the null written by onInstanceInvalid.
     */
    private volatile MMKV mmkv;

    /**
     * 初始化，必须满足mapId不能为空
     */
    public MMKVChannelStorageOperator(MapId mapId, int mode) {
        // A null mapId throws CIPRuntimeException with code 1.
        if (mapId == null) {
            throw new CIPRuntimeException((short) 1, "mapId can't be null");
        }

        this.mapId = mapId;
        this.mode = mode;
    }

    /**
     * 获得MMKV实例
     */
    private MMKV ensureMMKVInstance() {
        // Double-checked locking: the unlocked check avoids taking the lock on every get or set,
        // and the second check stops two threads from both registering with the manager.
        if (mmkv == null) {
            synchronized (MMKVChannelStorageOperator.this) {
                if (mmkv == null) {
                    mmkv = MMKVChannelStorageManager.instance().getMMKVInstance(mapId, mode, this);
                }
            }
        }
        return mmkv;
    }

    /**
     * 检查key的合法性
     *
     * @param key key
     */
    private boolean checkKey(String key) {
        //key must not be empty or start with KEY_PREFIX_FOR_OBJECT
        return !TextUtils.isEmpty(key) && !key.startsWith(KEY_PREFIX_FOR_OBJECT);
    }

    @Override
    public MapId getMapID() {
        return mapId;
    }


    /**
     * BEGIN: 基础类型的setter和getter
     */
    @Override
    public boolean setBoolean(String key, boolean value) {
        // With an invalid key, every setter returns false and every getter returns its default
        // without touching MMKV.
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeBool(key, defaultValue);
    }

    @Override
    public boolean setInteger(String key, int value) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public int getInteger(String key, int defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeInt(key, defaultValue);
    }

    @Override
    public boolean setLong(String key, long value) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeLong(key, defaultValue);
    }

    @Override
    public boolean setFloat(String key, float value) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeFloat(key, defaultValue);
    }

    @Override
    public boolean setDouble(String key, double value) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeDouble(key, defaultValue);
    }

    @Override
    public boolean setString(String key, String value) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (!checkKey(key)) {
            return defaultValue;
        }
        return ensureMMKVInstance().decodeString(key, defaultValue);
    }

    @Override
    public boolean setStringSet(String key, Set<String> values) {
        if (!checkKey(key)) {
            return false;
        }
        return ensureMMKVInstance().encode(key, values);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        if (!checkKey(key)) {
            return defaultValues;
        }
        return ensureMMKVInstance().decodeStringSet(key, defaultValues);
    }
    /**
     * END
     */

    /**
     * BEGIN: 自定义类型的setter和getter
     */
    @Override
    public <T> boolean setObject(String key, final T value, final ICIPSerializer<T> serializer) {
        // A null value or serializer fails the same way as a bad key.
        if (!checkKey(key) || value == null || serializer == null) {
            return false;
        }
        final String filePath = objectPath(key);
        String objectKey = transformObjectKey(key);
        // ret[0] records whether the path was written to MMKV and ret[1] whether the JSON file was
        // saved. ret[1] is set only inside the callback and only on success, so true comes back
        // only when both writes succeeded and the callback ran before encode returned.
        final boolean[] ret = new boolean[2];
        ret[0] = ensureMMKVInstance().encode(objectKey, filePath, new MMKV.ICallBack() {
            @Override
            public void callback(boolean result) {
                if (result) {
                    ret[1] = JsonStorage.saveJsonSync(CIPStorageContext.context, filePath, serializer.serializeAsString(value));
                }
            }
        });
        return ret[0] && ret[1];
    }

    @Override
    public <T> T getObject(String key, final ICIPSerializer<T> serializer) {
        if (!checkKey(key) || serializer == null) {
            return null;
        }
        // A single-slot holder for the value made in the callback; null is returned when the
        // callback reports failure or stores nothing before decodeString returns.
        final SparseArray<T> ret = new SparseArray<>(1);
        String objectKey = transformObjectKey(key);
        ensureMMKVInstance().decodeString(objectKey, null, new MMKV.ICallBack() {
            @Override
            public void callback(boolean result) {
                if (result) {
                    // The file is found by recomputing objectPath(key), not from the decoded
                    // string.
                    String str = JsonStorage.loadJsonSync(CIPStorageContext.context, objectPath(key));
                    ret.put(0, serializer.deserializeFromString(str));
                }
            }
        });
        return ret.get(0, null);
    }

    @Override
    public boolean remove(String key) {
        if (!checkKey(key)) {
            return false;
        }
        final String objectKey = transformObjectKey(key);
        // Both the plain key and its object key are removed, because a key may have been stored
        // either way and isExist accepts either.
        ensureMMKVInstance().removeValueForKey(key, null);
        ensureMMKVInstance().removeValueForKey(objectKey,
                new MMKV.ICallBack() {
                    @Override
                    public void callback(boolean result) {
                        if (result) {
                            // On success, the object file is deleted using the path decoded for
                            // objectKey.
                            FileUtil.safeDeleteStorageFile(ensureMMKVInstance().decodeString(objectKey));
                        }
                    }
                });
        // Returns true for any valid key, whether or not anything was stored under it.
        return true;
    }

    @Override
    public boolean removeAll() {
        // Forces the instance to be registered with the manager, because manager.remove does
        // nothing when no holder is alive for this MapId; the manager then unloads the instance
        // and deletes its files.
        ensureMMKVInstance();
        MMKVChannelStorageManager.instance().remove(mapId);
        return true;
    }

    @Override
    public boolean isExist(String key) {
        if (!checkKey(key)) {
            return false;
        }
        // A key counts as present if it is stored as a plain value or as an object reference.
        return ensureMMKVInstance().containsKey(key) || ensureMMKVInstance().containsKey(transformObjectKey(key));
    }
    /**
     * END
     */

    @Override
    public void onInstanceInvalid() {
        synchronized (MMKVChannelStorageOperator.this) {
            // Clearing the reference makes the next ensureMMKVInstance ask the manager again,
            // which creates a new instance once the old holder has left its map.
            mmkv = null;
        }
    }

    private String objectPath(String key) {
        // Hashing the key gives each key its own file under the MapId's object directory; the
        // bytes come from the platform default charset.
        String keyMD5 = CIPUtil.md5(key.getBytes());
        return CIPUtil.objectFilePath(mapId) + keyMD5;
    }

    private String transformObjectKey(String key) {
        return KEY_PREFIX_FOR_OBJECT + key;
    }

    @Override
    public Map<String, ?> getAll() {
        final HashMap<String, Object> all = new HashMap<>();
        ensureMMKVInstance().getAll(all, new MMKV.ICallBack() {
            @Override
            public void callback(boolean result) {
                if (!result) {
                    return;
                }
                // Each prefixed entry holds a file path. Its JSON is loaded and stored under the
                // key without the ten-character prefix, so "::Object::cart" becomes "cart", and
                // the prefixed entry is removed.
                Iterator<Map.Entry<String, Object>> it = all.entrySet().iterator();
                Map<String, Object> objectAll = new HashMap<>();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    final String key = entry.getKey();
                    if (key.startsWith(KEY_PREFIX_FOR_OBJECT)) {
                        Object v = JsonStorage.loadJsonSync(CIPStorageContext.context, entry.getValue().toString());
                        objectAll.put(key.substring(KEY_PREFIX_FOR_OBJECT.length()), v);
                        it.remove();
                    }
                }
                // Object entries are gathered separately and merged after the loop, because adding
                // to all while iterating it would throw ConcurrentModificationException. putAll
                // lets an object entry replace a plain value with the same name.
                all.putAll(objectAll);
            }
        });
        return all;
    }
}
