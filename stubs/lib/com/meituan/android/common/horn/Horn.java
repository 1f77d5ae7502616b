// Stand-in for the Horn remote-config SDK (com.meituan.android.common.horn.Horn). The configs come
// from a local folder instead of the Horn server: the file "<name>.json" in the folder named by the
// system property horai.horn.dir, else in "<app files dir>/horn". A user sets a config by writing
// that file; it is read when a caller registers for it or reads the cache.
package com.meituan.android.common.horn;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class Horn {
    private static final String TAG = "Horn";
    private static Context context;

    private Horn() {
    }

    public static void init(Context ctx, HornConfiguration config) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static String accessCache(String name) {
        File file = configFile(name);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "read " + file + " failed", e);
            return null;
        }
    }

    public static void register(String name, HornCallback callback) {
        register(name, callback, null);
    }

    /** Calls back at once: (true, text) when the config exists, else (false, ""). */
    public static void register(String name, HornCallback callback, Map<String, String> deployInfo) {
        String config = accessCache(name);
        if (config == null) {
            callback.onChanged(false, "");
        } else {
            callback.onChanged(true, config);
        }
    }

    private static File configFile(String name) {
        String dir = System.getProperty("horai.horn.dir");
        if (dir == null || dir.isEmpty()) {
            if (context == null) {
                return null;
            }
            return new File(new File(context.getFilesDir(), "horn"), name + ".json");
        }
        return new File(dir, name + ".json");
    }
}
