/*
 * Dumps the Java heap into a zip in a private "tailor" directory when a remote config flag allows
 * it, and uploads pending zips from that directory on one background thread. start registers for
 * the flag and uploads zips left by earlier runs. dumpHprofData checks the flag, loads the native
 * library, names a new file and runs Debug.dumpHprofData between nOpen and nClose. After each
 * successful upload the zip is renamed to .zip.bak so later scans skip it. getHprofPath builds a
 * remote path from the latest dump's file name.
 */
package com.meituan.android.common.metricx.tailor;

import android.os.Debug;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.StoreUtils;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Memory Tailor
 *
 */
@Keep
public class Tailor {

    /**
     * Scans of the directory run one after another on this single thread.
     */
    private final ExecutorService mTailorService = Jarvis.newSingleThreadExecutor("metrix_tailor");

    /**
     * Set to true only after a successful load; a failed load leaves it false, so the next dump
     * tries to load the library again.
     */
    private volatile boolean mSoLoaded;

    private String mOOMHprofFileName;

    /**
     * False until a config with "enable" true arrives, so dumpHprofData does nothing before then.
     */
    private boolean mEnable;

    public static Tailor getInstance() {
        return Inner_.tailor;
    }

    static native void nOpen(String fileName, boolean append);

    static native void nClose();

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Inner_ {
        private static final Tailor tailor = new Tailor();
    }

    private synchronized boolean ensureSoLoad() {
        if (!mSoLoaded) {
            try {
                System.loadLibrary("metricx_tailor");//加载so
                mSoLoaded = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                mSoLoaded = false;
            }
        }
        return mSoLoaded;
    }

    public void start() {
        Horn.register("metricx_tailor", new HornCallback() {
            @Override
            public void onChanged(boolean success, String s) {
                // A failed fetch, an empty payload or malformed JSON keeps the previous value; a
                // payload without "enable" sets it to false.
                if (success && !TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        mEnable = jsonObject.optBoolean("enable", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Sends zips that earlier dumps left behind.
        uploadZips();
    }

    private void uploadZips() {
        // upload pending zips in the tailor directory
        mTailorService.execute(new Runnable() {
            @Override
            public void run() {
                File dir = tailorDir();
                if (!dir.exists()) {
                    return;
                }
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                for (final File file : files) {
                    // Only .zip names match, so renamed .zip.bak files are never sent twice, while
                    // a zip whose upload failed is tried again on the next scan.
                    if (file.getName().endsWith(".zip")) {
                        UploadManager.getInstance().upload(file, new MssCompletedCallback() {
                            @Override
                            public void onSuccess() {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("zip", file.getName());
                                params.put("tailorVersion", 1);
                                Babel.logRT(new Log.Builder("")
                                        .tag("metricx_tailor_hprof")
                                        .generalChannelStatus(true)
                                        .optional(params).build());
                                Logger.getMetricxLogger().e("Hprof Upload Success");
                                // For example, tailor_u_1_v1.zip becomes tailor_u_1_v1.zip.bak in
                                // the same directory.
                                FileUtils.moveFile(file.getAbsolutePath(),
                                        new File(dir, file.getName().replace(".zip", ".zip.bak")).getAbsolutePath());
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }
            }
        });
    }

    private File tailorDir() {
        return StoreUtils.getFile(ContextProvider.getInstance().getContext(), "tailor");
    }

    public synchronized void dumpHprofData() {
        if (!mEnable) {
            return;
        }
        if (!ensureSoLoad()) {
            return;
        }
        // tailor_uuid_timestamp_v1.zip
        mOOMHprofFileName = "tailor_" + Internal.getAppEnvironment().getUuid() + "_" + System.currentTimeMillis() + "_v1.zip";
        File dir = tailorDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File oomHprofFile = new File(dir, mOOMHprofFileName);
        try {
            // The true flag is passed to nOpen as its append argument.
            dumpHprofData(oomHprofFile.getAbsolutePath(), true);
            // upload current hprof
            uploadZips();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getHprofPath() {
        // Stays null until the first enabled dump; after that it holds only the most recent file
        // name.
        if (mOOMHprofFileName == null) {
            return null;
        }
        return "https://storage.example/v1/MSS_BUCKET_ID/simple-perf/" + mOOMHprofFileName;
    }

    private synchronized void dumpHprofData(String path, boolean jzip) throws IOException {
        // Keep this order: nOpen gets the same path before Debug.dumpHprofData writes to it, and
        // nClose runs only after the dump ends, whether it returns or throws.
        nOpen(path, jzip);
        try {
            Debug.dumpHprofData(path);
        } finally {
            nClose();
        }
    }
}
