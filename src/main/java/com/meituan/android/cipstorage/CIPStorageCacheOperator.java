/*
 * Wraps another ICIPStorageOperator with an in-memory HashMap, so reads and writes return without
 * waiting on the backing store. The constructor posts an IO task that copies operator.getAll()
 * into the cache and then opens a latch. Every data method first waits on that latch. If loading
 * succeeded, setters update the cache under the lock, post the same write to the wrapped operator
 * as an IO task and return true, and getters answer from the cache. If loading threw, each method
 * calls the wrapped operator directly instead. Listener registration and getMapID go straight to
 * the wrapped operator.
 */
package com.meituan.android.cipstorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

final class CIPStorageCacheOperator implements ICIPStorageOperator {
    /**
     * Holds boxed primitives, strings, string sets or raw objects from setObject, keyed by name;
     * guarded by lock.
     */
    private final HashMap<String, Object> cache = new HashMap<>();

    //每个CIPStorage一般只有一个CIPStorageCacheOperator。大部分情况下，不会有对此cache的竞争访问，用一个简单的锁对象即可
    private final Object lock = new Object();
    private final ICIPStorageOperator operator;

    /**
     * Set in the load task's finally block, just before the latch opens. Volatile makes it and
     * isLoadSucceed visible to threads leaving awaitLoadedLock.
     */
    private volatile boolean isLoadOver;
    private volatile boolean isLoadSucceed;
    /**
     * Count of one, released when the load task finishes, whether it succeeded or not.
     */
    private final CountDownLatch countDownLatch;

    CIPStorageCacheOperator(ICIPStorageOperator operator) {
        this.operator = operator;

        countDownLatch = new CountDownLatch(1);

        CIPStorageContext.runtime.postIOTask(new Runnable() {
            @Override
            public void run() {
                // Holds the lock for the whole load so no reader sees a half-filled cache. A null
                // map from getAll leaves the cache empty but still counts as success.
                synchronized (lock) {
                    try {
                        Map<String, ?> all = operator.getAll();
                        if (all != null) {
                            cache.putAll(all);
                        }
                        isLoadSucceed = true;
                    } catch (Throwable ignore) {
                        // Any throwable marks the load failed, which switches all later calls to
                        // direct passthrough.
                        isLoadSucceed = false;
                    } finally {
                        isLoadOver = true;
                        // Counted down in finally so a failed load does not leave waiting callers
                        // blocked.
                        countDownLatch.countDown();
                    }
                }
            }
        });
    }

    /**
     * Blocks until the initial load ends and returns whether it succeeded. An interruption is
     * swallowed and the wait retried, which clears the thread's interrupt status.
     */
    private boolean awaitLoadedLock() {
        while (!isLoadOver) {
            try {
                countDownLatch.await();
            } catch (InterruptedException ignore) {
            }
        }

        return isLoadSucceed;
    }

    /**
     * 注意：异步代码中，必须用awaitLoadedLock，而且要放在加锁语句前，因为awaitLoadedLock的过程可能很长
     */
    @Override
    public <T> void setObjectAsync(final String key, final T value, final ICIPSerializer<T> serializer, final ICIPStorageHandleListener<T> observer) {
        // setObject runs on an async task, so the wait for loading and the cache update happen off
        // the caller's thread. The observer then receives the result with the channel and config
        // from getMapID.
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                boolean result = setObject(key, value, serializer);
                MapId mapID = getMapID();
                observer.onSetFinish(result, mapID.channel, mapID.config, key);
            }
        });
    }

    /**
     * 注意：异步代码中，必须用awaitLoadedLock，而且要放在加锁语句前，因为awaitLoadedLock的过程可能很长
     */
    @Override
    public <T> void getObjectAsync(final String key, final ICIPSerializer<T> serializer, final ICIPStorageHandleListener<T> observer) {
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                // A null result, whether the key is missing or maps to null, is reported to the
                // observer as failure.
                T object = getObject(key, serializer);
                MapId mapID = getMapID();
                observer.onGetFinish(object != null, mapID.channel, mapID.config, key, object);
            }
        });
    }

    @Override
    public void registerOnCIPStorageListener(ICIPStorageChangeListener listener) {
        // Delegated without waiting for the load.
        operator.registerOnCIPStorageListener(listener);
    }

    @Override
    public void unregisterOnCIPStorageListener(ICIPStorageChangeListener listener) {
        operator.unregisterOnCIPStorageListener(listener);
    }

    @Override
    public boolean setBoolean(final String key, final boolean value) {
        // Fallback when the initial load failed: the wrapped operator's own result is returned.
        if (!awaitLoadedLock()) {
            return operator.setBoolean(key, value);
        }
        synchronized (lock) {
            // The cache changes at once, so a following getBoolean sees the value before the IO
            // task has written it. The returned true reflects only the cache update, not the
            // backing write.
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setBoolean(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getBoolean(key, defaultValue);
        }

        synchronized (lock) {
            // A key that is absent or maps to null gives defaultValue.
            Boolean res = (Boolean) cache.get(key);
            if (res != null) {
                return res;
            }
            return defaultValue;
        }
    }

    @Override
    public boolean setInteger(final String key, final int value) {
        if (!awaitLoadedLock()) {
            return operator.setInteger(key, value);
        }
        synchronized (lock) {
            // Same write-through order as setBoolean: cache first, persistence later on an IO
            // task.
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setInteger(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public int getInteger(String key, int defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getInteger(key, defaultValue);
        }

        synchronized (lock) {
            Integer res = (Integer) cache.get(key);
            if (res != null) {
                return res;
            }
            return defaultValue;
        }
    }

    @Override
    public boolean setLong(final String key, final long value) {
        if (!awaitLoadedLock()) {
            return operator.setLong(key, value);
        }
        synchronized (lock) {
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setLong(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getLong(key, defaultValue);
        }

        synchronized (lock) {
            Long res = (Long) cache.get(key);
            if (res != null) {
                return res;
            }
            return defaultValue;
        }
    }

    @Override
    public boolean setFloat(final String key, final float value) {
        if (!awaitLoadedLock()) {
            return operator.setFloat(key, value);
        }
        synchronized (lock) {
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setFloat(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getFloat(key, defaultValue);
        }

        synchronized (lock) {
            Float res = (Float) cache.get(key);
            if (res != null) {
                return res;
            }
            return defaultValue;
        }
    }

    @Override
    public boolean setDouble(final String key, final double value) {
        if (!awaitLoadedLock()) {
            return operator.setDouble(key, value);
        }
        synchronized (lock) {
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setDouble(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getDouble(key, defaultValue);
        }

        synchronized (lock) {
            Double res = (Double) cache.get(key);
            if (res != null) {
                return res;
            }
            return defaultValue;
        }
    }

    @Override
    public boolean setString(final String key, final String value) {
        if (!awaitLoadedLock()) {
            return operator.setString(key, value);
        }
        synchronized (lock) {
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setString(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getString(key, defaultValue);
        }

        synchronized (lock) {
            // Unlike the primitive getters, this returns defaultValue as given, which may itself
            // be null.
            String res = (String) cache.get(key);
            if (res == null) {
                res = defaultValue;
            }
            return res;
        }
    }

    @Override
    public boolean setStringSet(final String key, final Set<String> value) {
        if (!awaitLoadedLock()) {
            return operator.setStringSet(key, value);
        }
        synchronized (lock) {
            // HashMap keeps the caller's set instance, so later changes the caller makes to that
            // set show up in getStringSet results.
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setStringSet(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (!awaitLoadedLock()) {
            return operator.getStringSet(key, defaultValue);
        }

        synchronized (lock) {
            Set<String> res = (Set<String>) cache.get(key);
            if (res == null) {
                res = defaultValue;
            }
            return res;
        }
    }

    @Override
    public <T> boolean setObject(final String key, final T value, final ICIPSerializer<T> serializer) {
        if (!awaitLoadedLock()) {
            return operator.setObject(key, value, serializer);
        }
        synchronized (lock) {
            //放到cache中直接使用，不需要序列化
            cache.put(key, value);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.setObject(key, value, serializer);
                }
            });
            return true;
        }
    }

    @Override
    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        if (!awaitLoadedLock()) {
            return operator.getObject(key, serializer);
        }

        synchronized (lock) {
            // A cached String is turned back into T through the serializer; anything else, such as
            // an object stored by setObject, is returned with an unchecked cast. A string is
            // deserialized again on every read because the result is not written back to the
            // cache.
            Object res = cache.get(key);
            if (res instanceof String) {
                return serializer.deserializeFromString((String) res);
            }
            return (T) res;
        }
    }

    @Override
    public boolean remove(final String key) {
        if (!awaitLoadedLock()) {
            return operator.remove(key);
        }
        synchronized (lock) {
            // Removing an absent key still returns true once loading has succeeded.
            cache.remove(key);
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.remove(key);
                }
            });
        }

        return true;
    }

    @Override
    public boolean removeAll() {
        if (!awaitLoadedLock()) {
            return operator.removeAll();
        }
        synchronized (lock) {
            // Empties the cache synchronously and leaves clearing the backing store to the posted
            // IO task.
            cache.clear();
            CIPStorageContext.runtime.postIOTask(new Runnable() {
                @Override
                public void run() {
                    operator.removeAll();
                }
            });
        }

        return true;
    }

    @Override
    public boolean isExist(String key) {
        if (!awaitLoadedLock()) {
            return operator.isExist(key);
        }

        synchronized (lock) {
            // Checks key presence only, so a key mapped to null counts as existing.
            return cache.containsKey(key);
        }
    }

    @Override
    public MapId getMapID() {
        // Not gated on the load, so it answers even before loading finishes.
        return operator.getMapID();
    }

    @Override
    public Map<String, ?> getAll() {
        if (!awaitLoadedLock()) {
            return operator.getAll();
        }

        // Callers may change the returned map freely, but values such as string sets are the same
        // instances held in the cache.
        synchronized (lock) {
            //此方法不需要不可变，所以直接进行浅拷贝返回即可
            return new HashMap<>(cache);
        }
    }
}
