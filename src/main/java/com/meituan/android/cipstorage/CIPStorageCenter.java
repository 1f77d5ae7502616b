/*
 * Centers come from CIPStorageCenterManager, one per channel, after CIPStorageContext.ready has
 * run. Each typed get or set picks a CIPStorageOperator for its config through operator(), which
 * uses the default config when none is given, creates one operator per config lazily, caches it,
 * and records channel frequency on first open. The operator does the actual reading and writing.
 * Bytes, objects, parcelables and the change listener always use the default config. The remove
 * methods take groups of configs from CIPStorageConfig and clear the operator of each;
 * removeUserData also drops the user operators.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The storage of one channel: typed key-value data and object values, kept apart per config
 * (files or cache area, user or common folder), and the channel's own file folders.
 */
public final class CIPStorageCenter {
    /**
     * This is appended to the package name: package "com.example.app" gives the channel
     * "com.example.app_cipstoragecenter".
     */
    private static final String DEFAULT_CHANNEL_SUFFIX = "_cipstoragecenter";
    /**
     * Mode used when the caller names none.
     */
    private static final int DEFAULT_MODE = 1;

    private final String channel;
    /**
     * The mode is fixed for this center. The manager keeps one center per channel, so a later
     * instance call with another mode gets the first center and its mode.
     */
    private final int mode;
    /**
     * The map is keyed by config and guarded by synchronizing on itself, both in operator and in
     * removeAll.
     */
    private final Map<CIPStorageConfig, CIPStorageOperator> operators = new HashMap<>();

    CIPStorageCenter(String channel, int mode) {
        this.channel = channel;
        this.mode = mode;
    }

    public static CIPStorageCenter instance(Context context, String channel) {
        return instance(context, channel, DEFAULT_MODE);
    }

    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        if (channel == null || channel.isEmpty()) {
            throw new CIPRuntimeException((short) 1, "channel can't be empty");
        }
        // The context must be made ready before any center or operator is created.
        CIPStorageContext.ready(context, null);
        return CIPStorageCenterManager.center(channel, mode);
    }

    /**
     * The app's own channel, named after its package.
     */
    public static CIPStorageCenter getDefaultStorageCenter(Context context) {
        CIPStorageContext.ready(context, null);
        // ready runs first because the package name is read from CIPStorageContext.context.
        return instance(context, CIPStorageContext.context.getPackageName() + DEFAULT_CHANNEL_SUFFIX);
    }

    /**
     * The channel's folder (or the named entry in it) in the internal area the config names; the
     * folder is made when missing.
     */
    public static File requestFilePath(Context context, String channel, String name) {
        return requestFilePath(context, channel, name, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public static File requestFilePath(Context context, String channel, String name, CIPStorageConfig config) {
        CIPStorageContext.ready(context, null);
        // A null config falls back to the default config, the same way operator() does.
        if (config == null) {
            config = CIPStorageConfig.DEFAULT_CONFIG;
        }
        File dir = new File(CIPUtil.channelRootPath(channel, config, false));
        // An existing folder is reused; null means the folder was missing and could not be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A null or empty name gives the folder itself. A named entry is only a path and is not
        // created.
        return name == null || name.isEmpty() ? dir : new File(dir, name);
    }

    /**
     * The channel's folder under the public directory type (e.g. Download) in the app's folder on
     * shared storage, or null without shared storage.
     */
    public static File requestExternalPublicDir(Context context, String publicDirType, String channel) {
        CIPStorageContext.ready(context, null);
        File root = CIPUtil.externalPublicRootDir();
        if (root == null) {
            return null;
        }
        // The result is root/<publicDirType>/<channel>, for example root/Download/<channel>.
        File dir = new File(new File(root, publicDirType), channel);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private CIPStorageOperator operator(CIPStorageConfig config) {
        // A null config maps to the default, so null-config calls share the default operator.
        if (config == null) {
            config = CIPStorageConfig.DEFAULT_CONFIG;
        }
        synchronized (operators) {
            CIPStorageOperator operator = operators.get(config);
            if (operator == null) {
                operator = new CIPStorageOperator(channel, config, mode);
                operators.put(config, operator);
                // The info manager's own channel is left out of the frequency record.
                if (!CIPSInfoManager.CHANNEL_SELF_INFO.equals(channel)) {
                    // Frequency is recorded only when an operator is first created for a config,
                    // not on every access. After removeUserData drops the user operators, the next
                    // access records again.
                    CIPSInfoManager.manager().updateChannelFrequency(channel, config);
                }
            }
            return operator;
        }
    }

    public boolean setBoolean(String key, boolean value) {
        return setBoolean(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setBoolean(String key, boolean value, CIPStorageConfig config) {
        return operator(config).setBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean getBoolean(String key, boolean defaultValue, CIPStorageConfig config) {
        return operator(config).getBoolean(key, defaultValue);
    }

    public boolean setInteger(String key, int value) {
        return setInteger(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setInteger(String key, int value, CIPStorageConfig config) {
        return operator(config).setInteger(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        return getInteger(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public int getInteger(String key, int defaultValue, CIPStorageConfig config) {
        return operator(config).getInteger(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        return setLong(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setLong(String key, long value, CIPStorageConfig config) {
        return operator(config).setLong(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public long getLong(String key, long defaultValue, CIPStorageConfig config) {
        return operator(config).getLong(key, defaultValue);
    }

    public boolean setFloat(String key, float value) {
        return setFloat(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setFloat(String key, float value, CIPStorageConfig config) {
        return operator(config).setFloat(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public float getFloat(String key, float defaultValue, CIPStorageConfig config) {
        return operator(config).getFloat(key, defaultValue);
    }

    public boolean setDouble(String key, double value) {
        return setDouble(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setDouble(String key, double value, CIPStorageConfig config) {
        return operator(config).setDouble(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public double getDouble(String key, double defaultValue, CIPStorageConfig config) {
        return operator(config).getDouble(key, defaultValue);
    }

    public boolean setString(String key, String value) {
        return setString(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setString(String key, String value, CIPStorageConfig config) {
        return operator(config).setString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return getString(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public String getString(String key, String defaultValue, CIPStorageConfig config) {
        return operator(config).getString(key, defaultValue);
    }

    public boolean setStringSet(String key, Set<String> value) {
        return setStringSet(key, value, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean setStringSet(String key, Set<String> value, CIPStorageConfig config) {
        return operator(config).setStringSet(key, value);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getStringSet(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue, CIPStorageConfig config) {
        return operator(config).getStringSet(key, defaultValue);
    }

    public boolean setBytes(String key, byte[] value) {
        // setBytes has no config overload, so bytes, objects and parcelables are always stored
        // under the default config.
        return operator(CIPStorageConfig.DEFAULT_CONFIG).setBytes(key, value);
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        return operator(CIPStorageConfig.DEFAULT_CONFIG).getBytes(key, defaultValue);
    }

    public <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer) {
        return operator(CIPStorageConfig.DEFAULT_CONFIG).setObject(key, value, serializer);
    }

    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        return operator(CIPStorageConfig.DEFAULT_CONFIG).getObject(key, serializer);
    }

    /**
     * A parcelable value is kept as the bytes of its parcel.
     */
    public <T extends Parcelable> boolean setParcelable(String key, T value) {
        // A null value stores nothing and returns false, and any old value under the key stays.
        if (value == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // marshall produces the byte array before the finally block recycles the parcel. The
            // same creator's format is needed to read the bytes back.
            return setBytes(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public <T extends Parcelable> T getParcelable(String key, Parcelable.Creator<T> creator) {
        byte[] bytes = getBytes(key, null);
        // If no bytes are stored, or no creator is given, the result is null rather than an
        // exception.
        if (bytes == null || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // the creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            // A RuntimeException while reading, such as bytes that don't match the creator, is
            // treated as a missing value.
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public boolean isExist(String key) {
        return isExist(key, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean isExist(String key, CIPStorageConfig config) {
        return operator(config).isExist(key);
    }

    public boolean remove(String key) {
        return remove(key, CIPStorageConfig.DEFAULT_CONFIG);
    }

    public boolean remove(String key, CIPStorageConfig config) {
        return operator(config).remove(key);
    }

    public Map<String, ?> getAll() {
        return getAll(CIPStorageConfig.DEFAULT_CONFIG);
    }

    public Map<String, ?> getAll(CIPStorageConfig config) {
        return operator(config).getAll();
    }

    public void registerCIPStorageChangeListener(ICIPStorageChangeListener listener) {
        // The listener is registered on the default config's operator only.
        operator(CIPStorageConfig.DEFAULT_CONFIG).registerOnCIPStorageListener(listener);
    }

    /**
     * Removes the channel's data of every config.
     */
    public void removeChannelObject() {
        // This covers all four configs.
        removeAll(CIPStorageConfig.getAllConfigList(), false);
    }

    /**
     * Removes the channel's data of the default config only.
     */
    public void clearByDefaultConfig() {
        // The operator stays in the map, so later calls reuse it.
        operator(CIPStorageConfig.DEFAULT_CONFIG).removeAll();
    }

    public void removeStorageObject() {
        // The storage configs are DEFAULT_CONFIG and CONFIG_USER_STORAGE.
        removeAll(CIPStorageConfig.getAllStorageConfigList(), false);
    }

    public void removeCacheObject() {
        // The cache configs are CONFIG_NON_USER_CACHE and CONFIG_USER_CACHE.
        removeAll(CIPStorageConfig.getAllCacheConfigList(), false);
    }

    /**
     * The user's data goes, and the user-related operators are dropped so that the next access
     * opens the then current user's folder.
     */
    public void removeUserData() {
        // The user configs are CONFIG_USER_STORAGE and CONFIG_USER_CACHE.
        removeAll(CIPStorageConfig.getAllUserConfigList(), true);
    }

    public void removeNonUserObject() {
        // The non-user configs are DEFAULT_CONFIG and CONFIG_NON_USER_CACHE.
        removeAll(CIPStorageConfig.getAllNonUserConfigList(), false);
    }

    private void removeAll(List<CIPStorageConfig> configs, boolean drop) {
        for (CIPStorageConfig config : configs) {
            // operator() creates an operator for a config that was never opened, so clearing opens
            // that operator, and records frequency for it, before clearing.
            operator(config).removeAll();
            if (drop) {
                synchronized (operators) {
                    // The operator is dropped after its data is cleared, so the next operator()
                    // call for this config builds a fresh one.
                    operators.remove(config);
                }
            }
        }
    }
}
