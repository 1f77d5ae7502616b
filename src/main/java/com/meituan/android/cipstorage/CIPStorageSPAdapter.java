/*
 * Adapts a CIPStorageCenter to the older per-name SharedPreferences API, and also moves existing
 * SharedPreferences data and files into the center's storage. Every typed setter writes only to
 * the center. Every typed getter reads the center first and falls back to the named
 * SharedPreferences file only when the key is absent there, so once a key is written through the
 * adapter, its old SharedPreferences value is hidden. remove and removeChannelObject clear both
 * stores. The static helpers copy all entries of SharedPreferences files into a center by value
 * type, or move named files from the app's files, cache or public directories into a channel
 * directory.
 */
package com.meituan.android.cipstorage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Instances are made only through adapter(). The spName argument is used only for the
 * SharedPreferences fallback read, contains check or clearing, never for writes.
 */
public final class CIPStorageSPAdapter {

    /**
     * The store that receives every write and is consulted before SharedPreferences on every read.
     */
    private final CIPStorageCenter cips;

    @Deprecated
    public static CIPStorageSPAdapter adapter(final CIPStorageCenter cips) {
        return new CIPStorageSPAdapter(cips);
    }

    private CIPStorageSPAdapter(final CIPStorageCenter cips) {
        this.cips = cips;
    }

    @Deprecated
    public CIPStorageCenter getCIPStorageCenter() {
        return cips;
    }

    /**
     * Opens the named file in private mode through the static CIPStorageContext.context, which
     * must be set before any adapter method that reaches SharedPreferences is called.
     */
    private static SharedPreferences getSP(final String spName) {
        return CIPStorageContext.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    @Deprecated
    public boolean setBoolean(final String key, final boolean value, final String spName) {
        // Each three-argument overload in this class delegates to its four-argument form with
        // CIPStorageConfig.DEFAULT_CONFIG.
        return setBoolean(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setBoolean(final String key, final boolean value, final CIPStorageConfig config,
                              final String spName) {
        // spName is ignored here, so the SharedPreferences file is not updated; the new value
        // lives only in the center.
        return cips.setBoolean(key, value, config);
    }

    @Deprecated
    public boolean getBoolean(final String key, final boolean defaultValue, final String spName) {
        return getBoolean(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean getBoolean(final String key, final boolean defaultValue, final CIPStorageConfig config,
                              final String spName) {
        // Presence in the center decides the source. For example, key "a" held only in
        // SharedPreferences "old" as false returns false; after setBoolean("a", true, "old") the
        // center holds it, and true is returned from then on.
        if (cips.isExist(key, config)) {
            return cips.getBoolean(key, defaultValue, config);
        } else {
            // SharedPreferences throws ClassCastException if the key exists there with a
            // non-boolean value; the same holds for the other typed fallbacks below.
            return getSP(spName).getBoolean(key, defaultValue);
        }
    }

    @Deprecated
    public boolean setInteger(final String key, final int value, final String spName) {
        return setInteger(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setInteger(final String key, final int value, final CIPStorageConfig config, final String spName) {
        return cips.setInteger(key, value, config);
    }

    @Deprecated
    public int getInteger(final String key, final int defaultValue, final String spName) {
        return getInteger(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public int getInteger(final String key, final int defaultValue, final CIPStorageConfig config, final String spName) {
        if (cips.isExist(key, config)) {
            return cips.getInteger(key, defaultValue, config);
        } else {
            return getSP(spName).getInt(key, defaultValue);
        }
    }

    @Deprecated
    public boolean setLong(final String key, final long value, final String spName) {
        return setLong(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setLong(final String key, final long value, final CIPStorageConfig config, final String spName) {
        return cips.setLong(key, value, config);
    }

    @Deprecated
    public long getLong(final String key, final long defaultValue, final String spName) {
        return getLong(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public long getLong(final String key, final long defaultValue, final CIPStorageConfig config, final String spName) {
        if (cips.isExist(key, config)) {
            return cips.getLong(key, defaultValue, config);
        } else {
            return getSP(spName).getLong(key, defaultValue);
        }
    }

    @Deprecated
    public boolean setFloat(final String key, final float value, final String spName) {
        return setFloat(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setFloat(final String key, final float value, final CIPStorageConfig config, final String spName) {
        return cips.setFloat(key, value, config);
    }

    @Deprecated
    public float getFloat(final String key, final float defaultValue, final String spName) {
        return getFloat(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public float getFloat(final String key, final float defaultValue, final CIPStorageConfig config, final String spName) {
        if (cips.isExist(key, config)) {
            return cips.getFloat(key, defaultValue, config);
        } else {
            return getSP(spName).getFloat(key, defaultValue);
        }
    }

    @Deprecated
    public boolean setString(final String key, final String value, final String spName) {
        return setString(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setString(final String key, final String value, final CIPStorageConfig config,
                             final String spName) {
        return cips.setString(key, value, config);
    }

    @Deprecated
    public String getString(final String key, final String defaultValue, final String spName) {
        return getString(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public String getString(final String key, final String defaultValue, final CIPStorageConfig config,
                            final String spName) {
        if (cips.isExist(key, config)) {
            return cips.getString(key, defaultValue, config);
        } else {
            return getSP(spName).getString(key, defaultValue);
        }
    }

    @Deprecated
    public boolean setStringSet(final String key, final Set<String> value, final String spName) {
        return setStringSet(key, value, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean setStringSet(final String key, final Set<String> value, final CIPStorageConfig config,
                                final String spName) {
        return cips.setStringSet(key, value, config);
    }

    @Deprecated
    public Set<String> getStringSet(final String key, final Set<String> defaultValue, final String spName) {
        return getStringSet(key, defaultValue, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public Set<String> getStringSet(final String key, final Set<String> defaultValue, final CIPStorageConfig config,
                                    final String spName) {
        if (cips.isExist(key, config)) {
            return cips.getStringSet(key, defaultValue, config);
        } else {
            return getSP(spName).getStringSet(key, defaultValue);
        }
    }

    @Deprecated
    public Map<String, ?> getAll(final String spName) {
        return getAll(CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public Map<String, ?> getAll(final CIPStorageConfig config, final String spName) {
        // The fallback is all or nothing: if the center returns even one entry, no
        // SharedPreferences entries are merged in. With center {x} and SharedPreferences {y}, the
        // result is {x} alone.
        final Map<String, ?> maps = cips.getAll(config);
        if (maps == null || maps.isEmpty()) {
            return getSP(spName).getAll();
        } else {
            return maps;
        }
    }

    @Deprecated
    public boolean isExist(final String key, final String spName) {
        return isExist(key, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean isExist(final String key, final CIPStorageConfig config, final String spName) {
        // The center is checked first; the SharedPreferences file is opened only when the center
        // lacks the key.
        return (cips.isExist(key, config) || getSP(spName).contains(key));
    }

    @Deprecated
    public boolean remove(final String key, final String spName) {
        return remove(key, CIPStorageConfig.DEFAULT_CONFIG, spName);
    }

    @Deprecated
    public boolean remove(final String key, final CIPStorageConfig config, final String spName) {
        // The SharedPreferences removal is skipped for a null or empty spName, and apply() commits
        // it asynchronously. The returned value reflects only the center's removal.
        if (!TextUtils.isEmpty(spName)) {
            getSP(spName).edit().remove(key).apply();
        }
        return cips.remove(key, config);
    }

    @Deprecated
    public void removeChannelObject(String... spNameArray) {
        // Locking on this instance serializes concurrent clears through the same adapter; every
        // named SharedPreferences file is cleared before the center's channel object is removed.
        synchronized (this) {
            if (spNameArray != null) {
                for (int i = 0; i < spNameArray.length; i++) {
                    getSP(spNameArray[i]).edit().clear().apply();
                }
            }
            cips.removeChannelObject();
        }
    }

    @Deprecated
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

    }

    @Deprecated
    public void registerChangeListener(String spName) {

    }

    @Deprecated
    public void unregisterChangeListener(String spName) {

    }

    /**
     * 在这个方法里针对SharedPreferences的数据类型做出区分
     */
    private static void setSPKV(String key, Object value, CIPStorageCenter cips, CIPStorageConfig targetConfig) {
        // Picks the center setter by the value's runtime type; a value of any other type is
        // skipped without error.
        if (value instanceof Boolean) {
            cips.setBoolean(key, (Boolean) value, targetConfig);
        } else if (value instanceof Integer) {
            cips.setInteger(key, (Integer) value, targetConfig);
        } else if (value instanceof Long) {
            cips.setLong(key, (Long) value, targetConfig);
        } else if (value instanceof Float) {
            cips.setFloat(key, (Float) value, targetConfig);
        } else if (value instanceof Double) {
            cips.setDouble(key, (Double) value, targetConfig);
        } else if (value instanceof String) {
            cips.setString(key, (String) value, targetConfig);
        } else if (value instanceof Set) {
            // The unchecked cast relies on SharedPreferences storing only sets of strings.
            cips.setStringSet(key, (Set<String>) value, targetConfig);
        }
    }

    /**
     * 复制原来SharedPreferences的数据到指定配置
     *
     * @param cips         目标存储
     * @param targetConfig 目标配置
     * @param spNameArray  原来的SharedPreferences
     */
    public static void importFromSP(final CIPStorageCenter cips,
                                    final CIPStorageConfig targetConfig, String... spNameArray) {
        // Files are read in array order, so a key present in two files is written to the center
        // twice, the later file's value last. The source files are read but not cleared.
        if (spNameArray != null) {
            for (int i = 0; i < spNameArray.length; i++) {
                SharedPreferences target = getSP(spNameArray[i]);
                Map<String, ?> temp = target.getAll();
                if (temp != null) {
                    for (Map.Entry<String, ?> entry : temp.entrySet()) {
                        setSPKV(entry.getKey(), entry.getValue(), cips, targetConfig);
                    }
                }
            }
        }
    }

    private static boolean migrateFilesInner(Context context, String channel, boolean isExternal,
                                             CIPStorageConfig targetConfig, String... filenames) {
        // Needs a context, a non-empty channel and at least one file name; otherwise it returns
        // false without touching the disk.
        if (context != null && !TextUtils.isEmpty(channel) && filenames != null && filenames.length >= 1) {
            if (targetConfig == null) {
                // A null config falls back to DEFAULT_CONFIG, which then decides both the source
                // directory and the destination path.
                targetConfig = CIPStorageConfig.DEFAULT_CONFIG;
            }
            File sourceDir;
            if (isExternal) {
                // isStorage selects the files directory over the cache directory, and isExternal
                // selects the external variant. For example, isExternal false with isStorage false
                // moves files out of getCacheDir().
                sourceDir = targetConfig.isStorage ? context.getExternalFilesDir("") : context.getExternalCacheDir();
            } else {
                sourceDir = targetConfig.isStorage ? context.getFilesDir() : context.getCacheDir();
            }
            // The destination comes from the center for this channel and config; a null result
            // makes the method return false.
            File destDir = CIPStorageCenter.requestFilePath(context, channel, null, targetConfig);
            if (destDir != null) {
                if (!destDir.exists()) {
                    // If the directory cannot be created, the method returns false before any file
                    // is moved.
                    boolean mkdirSuccess = destDir.mkdirs();
                    if (!mkdirSuccess) {
                        return false;
                    }
                }
                for (int i = 0; i < filenames.length; i++) {
                    final File source = new File(sourceDir, filenames[i]);
                    if (source.exists()) {
                        File dest = new File(destDir, filenames[i]);
                        // The rename result is not checked. File.renameTo can fail, for instance
                        // when source and destination are on different file systems, and the file
                        // then stays where it was.
                        source.renameTo(dest);
                    }
                }
                // True means the destination directory was available. It does not confirm that any
                // file existed or was moved.
                return true;
            }
        }
        return false;
    }

    public static boolean migrateFiles(Context context, String channel,
                                       CIPStorageConfig targetConfig, String... filenames) {
        // Moves from internal app storage, choosing the files or cache directory by the config's
        // isStorage flag.
        return migrateFilesInner(context, channel, false, targetConfig, filenames);
    }

    public static boolean migrateExternalFiles(Context context, String channel,
                                               CIPStorageConfig targetConfig, String... filenames) {
        // Same as migrateFiles, but the source is the app's external files or cache directory.
        return migrateFilesInner(context, channel, true, targetConfig, filenames);
    }

    /**
     * 迁移外部公共目录下的文件到Channel
     *
     * @param channel   channel
     * @param filepath  公共目录类型
     * @param filenames 文件名
     * @return 成功返回true，失败返回false
     */
    @Deprecated
    public static boolean migrateExternalPublicFiles(Context context, String channel, String filepath, String... filenames) {
        // Channel, public directory type and at least one file name must be given; otherwise it
        // returns false at once.
        if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(filepath) && filenames != null && filenames.length >= 1) {
            File dir = CIPStorageCenter.requestExternalPublicDir(context, filepath, channel);
            if (dir == null) {
                return false;
            }
            // The source is the shared public directory of the given type, and each listed file
            // that exists is renamed into the channel's directory.
            File file = Environment.getExternalStoragePublicDirectory(filepath);
            for (int i = 0; i < filenames.length; i++) {
                File f = new File(file, filenames[i]);
                if (f.exists()) {
                    f.renameTo(new File(dir, filenames[i]));
                }
            }
            // Returns true once the destination directory is obtained, whatever happens to the
            // individual files.
            return true;
        }
        return false;
    }

    @Deprecated
    public static File getDataDirectory() {
        return Environment.getDataDirectory();
    }

    @Deprecated
    public static File getRootDirectory() {
        return Environment.getRootDirectory();
    }

    @Deprecated
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    @Deprecated
    public static File getDataDir(Context context) {
        // Context.getDataDir exists only from API 24 (N), so callers must handle null on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir();
        } else {
            return null;
        }
    }

    @Deprecated
    @SuppressLint("PrivateMode")
    public static File getDir(Context context, String channel, int mode) {
        // The mode is passed straight to Context.getDir; the lint suppression permits modes other
        // than MODE_PRIVATE.
        return context.getDir(channel, mode);
    }
}
