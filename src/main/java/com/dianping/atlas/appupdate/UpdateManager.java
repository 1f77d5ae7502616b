/*
 * Keeps one manager per process that compares the offered version code with the installed one and,
 * through startDownload, fetches the offered package to a fixed file. When the configured SHA-1 is
 * non-empty, it checks the file against it, then posts the install to the main thread. The
 * download callbacks run on whatever thread DownloadManager uses; only install touches the UI. A
 * SHA-1 mismatch deletes the file and stops, while a failed download or install is only logged.
 */
package com.dianping.atlas.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dianping.atlas.appupdate.utils.SHA1Utils;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.horaibase.AppVersionConfigHelper;
import com.dianping.horaitv.utils.DownloadManager;

import java.io.File;

/**
 * The version offered in AppVersionConfigHelper against the installed one; downloads the offered
 * package into external files update/, checks its SHA-1 and hands it to the installer.
 */
public class UpdateManager {
    private static UpdateManager instance;

    private final Context context;

    /**
     * Holds the application context because the singleton lives as long as the process and must
     * not keep an activity alive.
     */
    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * ignores its context argument.
     */
    public static synchronized UpdateManager instance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public boolean checkNewVersion() {
        try {
            // Returns true only when the offered code is strictly greater, so an equal or older
            // offer means no update; an unreadable own package also reads as no update.
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return AppVersionConfigHelper.INSTANCE.getVersionCode() > installed;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The two ints are the caller's download options; this update path has none.
     */
    public void startDownload(String url, int option, int flags) {
        File dir = new File(context.getExternalFilesDir(null), "update");
        dir.mkdirs();
        // Every download targets the same update.apk under update/.
        File apk = new File(dir, "update.apk");
        DownloadManager.getInstance().startDownload(url, apk, new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess(long tag) {
                String sha1 = AppVersionConfigHelper.INSTANCE.getDownloadFileSha1();
                // An empty configured SHA-1 skips the check entirely; a mismatch deletes the file,
                // so nothing is installed.
                if (!TextUtils.isEmpty(sha1) && !SHA1Utils.testSHA1(apk, sha1)) {
                    NovaCodeLog.e(UpdateManager.class, "update", "sha1 mismatch");
                    apk.delete();
                    return;
                }
                // Starting the installer activity happens on the main looper rather than inside
                // the download callback.
                new Handler(Looper.getMainLooper()).post(() -> install(apk));
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError(String msg) {
                NovaCodeLog.e(UpdateManager.class, "update", "download failed " + msg);
            }
        });
    }

    private void install(File apk) {
        try {
            // The authority is the package name plus ".update.fileprovider" and must match a
            // FileProvider declared for that name; getUriForFile throws otherwise, and that
            // exception is caught below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider", apk);
            // NEW_TASK is required when starting an activity from the application context, and the
            // read grant lets the installer open the content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (RuntimeException e) {
            NovaCodeLog.e(UpdateManager.class, "update", "install failed " + e.getMessage());
        }
    }
}
