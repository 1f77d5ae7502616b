/*
 * Wraps an MMKV-backed key-value operator for one channel and config, adding argument checks and
 * change notification. Setters and remove reject a null or empty key by returning false, and the
 * typed getters return the caller's default for such a key. A successful write calls
 * notifyKeyChange, which delivers the change to a snapshot of the registered listeners on the main
 * thread. The async variants run the synchronous object methods through the shared runtime and
 * report the outcome to an optional observer.
 */
package com.meituan.android.cipstorage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CIPStorageOperator implements ICIPStorageOperator {

    /**
     * Guarded by its own monitor. notifyKeyChange copies the list under that lock, so listeners
     * can register or unregister while callbacks run.
     */
    private final List<ICIPStorageChangeListener> listeners = new ArrayList<>();

    private final String channel;

    private final CIPStorageConfig config;

    private final IKVStorageOperator storageOperator;

    /**
     * Key-value data and serialized objects get separate file paths derived from channel and
     * config; mode is passed unchanged to MMKVStorageOperator.
     */
    CIPStorageOperator(String channel, CIPStorageConfig config, int mode) {
        this.channel = channel;
        this.config = config;

        String kvPath = CIPUtil.dataFilePath(channel, config);
        String objectPath = CIPUtil.objectFilePath(channel, config);
        this.storageOperator = new MMKVStorageOperator(kvPath, objectPath, mode);
    }

    @Override
    public boolean setBoolean(String key, boolean newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setBoolean(key, newValue);
        // Listeners hear only about writes the store accepted; a failed write sends no
        // notification.
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getBoolean(key, defaultValue);
    }

    @Override
    public boolean setInteger(String key, int newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setInteger(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public int getInteger(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getInteger(key, defaultValue);
    }

    @Override
    public boolean setLong(String key, long newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setLong(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getLong(key, defaultValue);
    }

    @Override
    public boolean setFloat(String key, float newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setFloat(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }

        return result;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getFloat(key, defaultValue);
    }

    @Override
    public boolean setDouble(String key, double newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setDouble(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getDouble(key, defaultValue);
    }

    @Override
    public boolean setString(String key, String newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setString(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getString(key, defaultValue);
    }

    @Override
    public boolean setStringSet(String key, Set<String> newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setStringSet(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getStringSet(key, defaultValue);
    }

    @Override
    public boolean setBytes(String key, byte[] newValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.setBytes(key, newValue);
        if (result) {
            notifyKeyChange(false, key);
        }

        return result;
    }

    @Override
    public byte[] getBytes(String key, byte[] defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return storageOperator.getBytes(key, defaultValue);
    }

    @Override
    public <T> boolean setObject(final String key, final T newValue, final ICIPSerializer<T> serializer) {
        // Unlike the other setters, this also refuses a null value or serializer, so an object
        // cannot be cleared through setObject.
        if (TextUtils.isEmpty(key) || newValue == null || serializer == null) {
            return false;
        }
        boolean result = storageOperator.setObject(key, newValue, serializer);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        // Returns null without touching the store when the key is empty or the serializer is null.
        if (TextUtils.isEmpty(key) || serializer == null) {
            return null;
        }
        return storageOperator.getObject(key, serializer);
    }

    @Override
    public boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = storageOperator.remove(key);
        if (result) {
            notifyKeyChange(false, key);
        }
        return result;
    }

    @Override
    public boolean removeAll() {
        boolean result = storageOperator.removeAll();
        if (result) {
            // Notifies with isAllRemoved=true and a null key, which listeners receive through
            // onAllRemoved rather than onStorageChanged.
            notifyKeyChange(true, null);
        }
        return result;
    }

    @Override
    public boolean isExist(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return storageOperator.isExist(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return storageOperator.getAll();
    }

    @Override
    public <T> void setObjectAsync(final String key, final T newValue,
                                   final ICIPSerializer<T> serializer,
                                   final ICIPStorageHandleListener<T> observer) {
        // Needs CIPStorageContext.runtime to be non-null, which ready ensures. The observer's
        // onSetFinish runs on whatever thread the runtime uses, not on the caller's thread.
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                boolean result = setObject(key, newValue, serializer);
                if (observer != null) {
                    observer.onSetFinish(result, channel, config, key);
                }
            }
        });
    }

    @Override
    public <T> void getObjectAsync(final String key, final ICIPSerializer<T> serializer,
                                   final ICIPStorageHandleListener<T> observer) {
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                T value = getObject(key, serializer);
                if (observer != null) {
                    // Success means a non-null result, so an absent key, an empty key and a null
                    // serializer all report false with a null value.
                    observer.onGetFinish(value != null, channel, config, key, value);
                }
            }
        });
    }

    @Override
    public void registerOnCIPStorageListener(ICIPStorageChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // The list allows duplicates: a listener added twice is notified twice per change, and
            // one unregister call removes only one copy.
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterOnCIPStorageListener(ICIPStorageChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void sync() {
        storageOperator.sync();
    }

    @Override
    public long getKVFileUsedSize() {
        return storageOperator.getKVFileUsedSize();
    }

    @Override
    public void unload() {
        storageOperator.unload();
    }

    @Override
    public void trim() {
        storageOperator.trim();
    }

    void notifyKeyChange(final boolean isAllRemoved, final String key) {
        List<ICIPStorageChangeListener> modifiedListeners;
        synchronized (listeners) {
            // The copy lets callbacks run outside the lock, so a listener that registers or
            // unregisters during its callback cannot deadlock or disturb the loop.
            modifiedListeners = new ArrayList<>(listeners);
        }
        if (modifiedListeners.isEmpty()) {
            return;
        }
        // On the main thread, callbacks run immediately and in registration order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            int listenerSize = modifiedListeners.size();
            for (int i = 0; i < listenerSize; i++) {
                ICIPStorageChangeListener listener = modifiedListeners.get(i);
                if (isAllRemoved) {
                    listener.onAllRemoved(channel, config);
                } else {
                    listener.onStorageChanged(channel, config, key);
                }
            }
        } else {
            // Off the main thread, the whole call is reposted to the main looper, where it takes a
            // fresh snapshot. Listeners added or removed in between therefore affect that
            // delivery, while the key and flag captured here stay fixed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyKeyChange(isAllRemoved, key);
                }
            });
        }
    }
}
