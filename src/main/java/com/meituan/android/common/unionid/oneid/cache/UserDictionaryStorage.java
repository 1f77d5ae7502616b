/*
 * Stores short strings in the system user dictionary, using the LOCALE column as the key and the
 * WORD column as the value. Each call first checks the read or write permission and returns false
 * or null without it. put deletes every row with the key before inserting one, so get normally
 * finds a single row. Provider errors are swallowed and show up only as a false or null result.
 */
package com.meituan.android.common.unionid.oneid.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.UserDictionary;
import android.support.v4.content.ContextCompat;

/**
 * 使用{@link UserDictionary}存储, 内部已做android6.0 的动态权限检查；调用前不需要再做权限检查。
 */
public class UserDictionaryStorage {

    /**
     * Key names that callers pass to put and get; they are stored in the LOCALE column.
     */
    public static final String UNIONID_DICT = "unionid_dict";
    public static final String DPID_DICT = "dpid_dict";

    private UserDictionaryStorage() {
    }

    private static boolean readable(Context context) {
        // checkSelfPermission is evaluated on each call, so a permission granted or revoked at
        // runtime takes effect at once.
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_USER_DICTIONARY")
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean writable(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_USER_DICTIONARY")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean put(Context context, String key, String value) {
        if (writable(context)) {
            // 先删除所有key相关的数据
            delete(context, key);
            // 存入新值
            Uri result = null;
            // The result of delete is ignored; the insert goes ahead even if nothing was removed.
            try {
                ContentValues values = new ContentValues(2);
                values.put(UserDictionary.Words.LOCALE, key);
                values.put(UserDictionary.Words.WORD, value);
                result = context.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, values);
            } catch (Throwable e) {
                // ignore
            }
            // insert returns the new row's URI, or null when the provider rejects it or an
            // exception was swallowed.
            return result != null;
        }

        return false;
    }

    public static String get(Context context, String key) {
        String result = null;
        if (readable(context)) {
            Cursor cursor = null;
            try {
                // Selects only the WORD column of rows whose LOCALE equals the key, bound as a
                // selection argument.
                cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI, new String[]{UserDictionary.Words.WORD},
                        UserDictionary.Words.LOCALE + "=?", new String[]{key}, null);

                if (cursor != null && cursor.getCount() > 0) {
                    // If several rows share the key, the first one is returned, in whatever order
                    // the provider gives, since no sort order is passed.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                }
            } catch (Throwable e) {
                // ignore
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    private static boolean delete(Context context, String key) {
        if (writable(context)) {
            int result = 0;
            try {
                // delete returns the number of rows removed, so the method reports true only when
                // at least one row matched the key.
                result = context.getContentResolver().delete(UserDictionary.Words.CONTENT_URI, UserDictionary.Words.LOCALE + "=?", new String[]{key});
            } catch (Throwable e) {
                // ignore
            }
            return result > 0;
        }

        return false;
    }

}
