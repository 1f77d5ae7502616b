/*
 * Stores typed key-value pairs in an MMKV instance opened by ID and mode, and keeps object values
 * as JSON files under objectDir while the MMKV entry records only the file path, under a key
 * prefixed with "::Object::". Setters reject caller keys that already carry that prefix, so plain
 * and object entries cannot collide; getters do not check. setObject, getObject, remove, removeAll
 * and getAll pass callbacks to MMKV, do the file work inside them when MMKV reports success, and
 * read the captured results after the MMKV call returns.
 */
package com.meituan.android.cipstorage;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MMKVStorageOperator implements IKVStorageOperator {

    /**
     * Marks MMKV keys whose value is an object's file path rather than the value itself.
     */
    private static final String KEY_PREFIX_FOR_OBJECT = "::Object::";
    private final String objectDir;
    private final MMKV mmkv;

    public MMKVStorageOperator(String kvId, String objectDir, int mode) {
        this.objectDir = objectDir;
        mmkv = MMKV.mmkvWithID(kvId, mode);
    }

    /**
     * True when the key is free of the reserved object prefix; each setter, remove and isExist
     * return false for a key that fails this.
     */
    private boolean checkKey(String key) {
        return !key.startsWith(KEY_PREFIX_FOR_OBJECT);
    }

    @Override
    public boolean setBoolean(String key, boolean val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return mmkv.decodeBool(key, defVal);
    }

    @Override
    public boolean setInteger(String key, int val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public int getInteger(String key, int defVal) {
        return mmkv.decodeInt(key, defVal);
    }

    @Override
    public boolean setLong(String key, long val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public long getLong(String key, long defVal) {
        return mmkv.decodeLong(key, defVal);
    }

    @Override
    public boolean setFloat(String key, float val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public float getFloat(String key, float defVal) {
        return mmkv.decodeFloat(key, defVal);
    }

    @Override
    public boolean setDouble(String key, double val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public double getDouble(String key, double defVal) {
        return mmkv.decodeDouble(key, defVal);
    }

    @Override
    public boolean setString(String key, String val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public String getString(String key, String defVal) {
        return mmkv.decodeString(key, defVal);
    }

    @Override
    public boolean setStringSet(String key, Set<String> val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defVal) {
        return mmkv.decodeStringSet(key, defVal);
    }

    @Override
    public boolean setBytes(String key, byte[] val) {
        if (!checkKey(key)){
            return false;
        }
        return mmkv.encode(key, val);
    }

    @Override
    public byte[] getBytes(String key, byte[] defVal) {
        // decodeBytes is called without a default here, so a null result is mapped to defVal.
        byte[] ret = mmkv.decodeBytes(key);
        return ret == null ? defVal : ret;
    }

    @Override
    public <T> boolean setObject(final String key, final T val, final ICIPSerializer<T> serializer) {
        if (!checkKey(key)){
            return false;
        }
        final String filePath = objectPath(key);
        String oKey = transformObjectKey(key);
        // Slot 0 holds the MMKV write result and slot 1 the JSON file write, which is set only
        // inside the callback when the path entry was stored; the method returns true only if both
        // are true once encode returns, so a skipped callback yields false.
        final boolean[] ret = new boolean[2];
        ret[0] = mmkv.encode(oKey, filePath, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    ret[1] = JsonStorage.saveJsonSync(CIPStorageContext.context, filePath, serializer.serializeAsString(val));
                }
            }
        });
        return ret[0] && ret[1];
    }

    @Override
    public <T> T getObject(final String key, final ICIPSerializer<T> serializer) {
        // Holds the deserialized object at index 0; ret.get(0, null) gives null when the callback
        // reported failure or never ran.
        final SparseArray<T> ret = new SparseArray<T>(1);
        // The read lock spans decodeString and its callback, so the path lookup and the file read
        // happen under one process lock; unlike the setters, this key is not checked for the
        // prefix.
        mmkv.processReadLock();
        mmkv.decodeString(transformObjectKey(key), null, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    String jsonStr = JsonStorage.loadJsonSync(CIPStorageContext.context, objectPath(key));
                    ret.put(0, serializer.deserializeFromString(jsonStr));
                }
            }
        });
        mmkv.processReadUnlock();
        return ret.get(0, null);
    }

    @Override
    public boolean remove(final String key) {
        if (!checkKey(key)){
            return false;
        }
        String objKey = transformObjectKey(key);
        final String filePath = objectPath(key);

        // Deletes both the plain entry and the object-path entry for the key, so either kind of
        // value goes; the file is deleted only on success, yet the method returns true regardless.
        mmkv.removeValuesForKeys(new String[]{key, objKey}, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    FileUtil.safeDeleteStorageFile(filePath);
                }
            }
        });
        return true;
    }

    @Override
    public boolean removeAll() {
        mmkv.clearAll(new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                // The whole object directory is deleted whatever success reports.
                FileUtil.safeDeleteStorageFile(objectDir);
            }
        });
        return true;
    }

    @Override
    public boolean isExist(String key) {
        if (!checkKey(key)) {
            return false;
        }
        // A key counts as present if stored as a plain value or as an object, e.g.
        // setObject("user", ...) makes isExist("user") true through "::Object::user".
        return (mmkv.containsKey(key) || mmkv.containsKey(transformObjectKey(key)));
    }

    /**
     * Path of the json file holding an object value, named by the md5 of its key.
     */
    private String objectPath(String key) {
        // objectDir is concatenated with no separator added, so it must end with one for the file
        // to land inside that directory.
        return objectDir + CIPUtil.md5(key.getBytes());
    }

    private String transformObjectKey(String originalKey) {
        return KEY_PREFIX_FOR_OBJECT + originalKey;
    }

    @Override
    public Map<String, ?> getAll() {
        final Map<String, Object> all = new HashMap<String, Object>();
        mmkv.getAll(all, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (!success) {
                    return;
                }
                Iterator<Map.Entry<String, Object>> iterator = all.entrySet().iterator();
                Map<String, Object> replaceMap = new HashMap<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    // Object entries hold a file path; each is replaced by the raw JSON text
                    // loaded from that file under the unprefixed key, e.g. "::Object::user"
                    // becomes "user" mapped to the file contents, not to a deserialized object.
                    if (key.startsWith(KEY_PREFIX_FOR_OBJECT)) {
                        replaceMap.put(key.substring(KEY_PREFIX_FOR_OBJECT.length()),
                                JsonStorage.loadJsonSync(CIPStorageContext.context, entry.getValue().toString()));
                        // Removal goes through the iterator and new entries wait in replaceMap,
                        // because putting into all while iterating its entry set would throw
                        // ConcurrentModificationException; putAll then overwrites any plain entry
                        // with the same unprefixed key.
                        iterator.remove();
                    }
                }
                all.putAll(replaceMap);
            }
        });
        return all;
    }

    @Override
    public void sync() {
        mmkv.sync();
    }

    @Override
    public long getKVFileUsedSize() {
        return mmkv.totalSize();
    }

    @Override
    public void unload() {
        mmkv.unload(null);
    }

    @Override
    public void trim() {
        mmkv.trim();
    }
}
