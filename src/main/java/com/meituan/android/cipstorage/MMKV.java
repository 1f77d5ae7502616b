/*
 * Keeps one typed key-value map per file path in memory and persists it. mmkvWithID hands out one
 * shared instance per path. The map is read from the file on first access, and every change
 * rewrites the whole file through a temporary file. The file holds an entry count, then for each
 * entry its key, a type byte and the value. Typed decoders return the caller's default when the
 * key is absent or holds another type.
 */
package com.meituan.android.cipstorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for the native key-value engine (a fork of MMKV loaded from a .so, which does not load
 * on the JVM): one typed map per file path, kept in memory and written whole to its file after
 * every change. Single process only; the mode argument is accepted and not used.
 */
class MMKV {

    interface ICallBack {
        void callback(boolean result);
    }

    /**
     * These type tags are written before each value and must stay stable, because readValue maps a
     * stored tag back to its type and an unknown tag makes the whole file load empty.
     */
    private static final byte T_BOOL = 1, T_INT = 2, T_LONG = 3, T_FLOAT = 4, T_DOUBLE = 5,
            T_STRING = 6, T_SET = 7, T_BYTES = 8;

    /**
     * Guarded by its own monitor. Instances are never removed, so unload is the way to free a
     * map's memory.
     */
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final String path;
    /**
     * This lock works only within this process. Each processReadLock needs a processReadUnlock on
     * the same thread.
     */
    private final ReentrantLock processLock = new ReentrantLock();
    /**
     * Null until first access and again after unload. save reads this field directly, so every
     * caller first loads it through map().
     */
    private LinkedHashMap<String, Object> map;

    private MMKV(String path) {
        this.path = path;
    }

    static boolean ensureMMKV() {
        return true;
    }

    static MMKV mmkvWithID(String path, int mode) {
        synchronized (INSTANCES) {
            MMKV mmkv = INSTANCES.get(path);
            if (mmkv == null) {
                mmkv = new MMKV(path);
                INSTANCES.put(path, mmkv);
            }
            return mmkv;
        }
    }

    /**
     * Size in bytes (0 for a directory) and last-modified time in seconds.
     */
    static CIPSFileInfo getFileInfo(File file) {
        CIPSFileInfo info = new CIPSFileInfo();
        info.size = file.isFile() ? file.length() : 0;
        // Milliseconds become whole seconds; for example, 12345 ms gives 12.
        info.lastTime = file.lastModified() / 1000;
        return info;
    }

    /**
     * Synchronized on the instance like put and get, so a load cannot interleave with a change.
     */
    private synchronized LinkedHashMap<String, Object> map() {
        if (map == null) {
            map = new LinkedHashMap<>();
            File file = new File(path);
            if (file.isFile()) {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    // A truncated file ends in EOFException, which is an IOException and so also
                    // leads to the empty map.
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        String key = in.readUTF();
                        map.put(key, readValue(in));
                    }
                } catch (IOException e) {
                    // a damaged file starts over empty, as the engine does after a failed CRC check
                    map.clear();
                }
            }
        }
        return map;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case T_BOOL: return in.readBoolean();
            case T_INT: return in.readInt();
            case T_LONG: return in.readLong();
            case T_FLOAT: return in.readFloat();
            case T_DOUBLE: return in.readDouble();
            case T_STRING: return in.readUTF();
            case T_SET: {
                int n = in.readInt();
                Set<String> set = new HashSet<>();
                for (int i = 0; i < n; i++) {
                    set.add(in.readUTF());
                }
                return set;
            }
            case T_BYTES: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            default: throw new IOException("bad type " + type);
        }
    }

    /**
     * A value that matches none of the boxed types or Set is cast to a byte array. Values reach
     * the map only through the encode overloads, so that branch only sees byte[].
     */
    @SuppressWarnings("unchecked")
    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Boolean) { out.writeByte(T_BOOL); out.writeBoolean((Boolean) value); }
        else if (value instanceof Integer) { out.writeByte(T_INT); out.writeInt((Integer) value); }
        else if (value instanceof Long) { out.writeByte(T_LONG); out.writeLong((Long) value); }
        else if (value instanceof Float) { out.writeByte(T_FLOAT); out.writeFloat((Float) value); }
        else if (value instanceof Double) { out.writeByte(T_DOUBLE); out.writeDouble((Double) value); }
        else if (value instanceof String) { out.writeByte(T_STRING); out.writeUTF((String) value); }
        else if (value instanceof Set) {
            Set<String> set = (Set<String>) value;
            out.writeByte(T_SET);
            out.writeInt(set.size());
            for (String s : set) {
                out.writeUTF(s);
            }
        } else {
            byte[] bytes = (byte[]) value;
            out.writeByte(T_BYTES);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    /**
     * Writes to the path plus ".tmp" and renames that file over the real one only after every
     * entry was written, so a failed save leaves the previous file in place. On failure the
     * temporary file is deleted and false is returned, while the in-memory map keeps the change.
     */
    private synchronized boolean save() {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(path + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                out.writeUTF(entry.getKey());
                writeValue(out, entry.getValue());
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    private synchronized boolean put(String key, Object value) {
        if (key == null) {
            return false;
        }
        // A null value removes the key, so encode(key, (String) null) deletes it.
        if (value == null) {
            map().remove(key);
        } else {
            // Sets are copied in, so later changes to the caller's set do not alter the stored
            // value or the file.
            map().put(key, value instanceof Set ? new HashSet<>((Set<?>) value) : value);
        }
        return save();
    }

    private synchronized Object get(String key) {
        return key == null ? null : map().get(key);
    }

    /**
     * Each value keeps the type of its overload. For example, encode(k, 5) stores an Integer, so
     * decodeLong(k, 0) later returns 0, not 5.
     */
    boolean encode(String key, boolean value) { return put(key, value); }

    boolean encode(String key, int value) { return put(key, value); }

    boolean encode(String key, long value) { return put(key, value); }

    boolean encode(String key, float value) { return put(key, value); }

    boolean encode(String key, double value) { return put(key, value); }

    boolean encode(String key, String value) { return put(key, value); }

    boolean encode(String key, Set<String> value) { return put(key, value); }

    boolean encode(String key, byte[] value) { return put(key, value); }

    /**
     * Writes the value, then tells the callback the result before returning it.
     */
    boolean encode(String key, String value, ICallBack callBack) {
        // The callback runs on the calling thread before the method returns.
        boolean result = put(key, value);
        if (callBack != null) {
            callBack.callback(result);
        }
        return result;
    }

    boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    float decodeFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    double decodeDouble(String key, double defaultValue) {
        Object v = get(key);
        return v instanceof Double ? (Double) v : defaultValue;
    }

    String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    /**
     * The callback learns whether a string was stored under the key.
     */
    String decodeString(String key, String defaultValue, ICallBack callBack) {
        Object v = get(key);
        if (callBack != null) {
            // The callback reports true only for a stored String; a missing key or a value of
            // another type gives false.
            callBack.callback(v instanceof String);
        }
        return v instanceof String ? (String) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object v = get(key);
        // Returns a copy, so the caller may change it without touching the map.
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defaultValue;
    }

    byte[] decodeBytes(String key) {
        Object v = get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    synchronized boolean containsKey(String key) {
        return key != null && map().containsKey(key);
    }

    synchronized void removeValuesForKeys(String[] keys, ICallBack callBack) {
        // All keys are removed first, then the file is rewritten once for the whole batch.
        for (String key : keys) {
            map().remove(key);
        }
        boolean result = save();
        if (callBack != null) {
            callBack.callback(result);
        }
    }

    synchronized void clearAll(ICallBack callBack) {
        // Clearing and then saving writes a file with a count of zero; the file is not deleted.
        map().clear();
        boolean result = save();
        if (callBack != null) {
            callBack.callback(result);
        }
    }

    synchronized void getAll(Map<String, Object> out, ICallBack callBack) {
        for (Map.Entry<String, Object> entry : map().entrySet()) {
            Object v = entry.getValue();
            // Sets are copied into out, so changes made there do not reach the stored sets.
            out.put(entry.getKey(), v instanceof Set ? new HashSet<>((Set<?>) v) : v);
        }
        if (callBack != null) {
            // Reports true in every case.
            callBack.callback(true);
        }
    }

    /**
     * Every change is already on disk when its call returns.
     */
    void sync() {
    }

    long totalSize() {
        // The size of the file as last saved, or 0 when it does not exist.
        return new File(path).length();
    }

    /**
     * Drops the in-memory copy; the next access reads the file again.
     */
    synchronized void unload(ICallBack callBack) {
        // Each change was saved when it was made, so dropping this copy keeps what the file holds.
        map = null;
        if (callBack != null) {
            callBack.callback(true);
        }
    }

    void trim() {
    }

    void processReadLock() {
        processLock.lock();
    }

    void processReadUnlock() {
        processLock.unlock();
    }
}
