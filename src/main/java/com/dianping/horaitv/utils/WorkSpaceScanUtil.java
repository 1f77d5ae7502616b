/*
 * Scans a horaitv folder for video and image files on an io thread and hands the result to a
 * callback on the main thread. Each scan fills the static mediaInfos list under the class lock,
 * then copies it for the callback. The list is cleared first when needResetList is true or when it
 * is empty. Files are picked by name suffix, and entries with no dot in the name are walked as
 * directories recursively.
 */
package com.dianping.horaitv.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.dianping.horaitv.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class WorkSpaceScanUtil {

    /**
     * Shared by every scan, so a later scan clears or appends to the same list. Callbacks receive
     * a copy.
     */
    static List<MediaInfo> mediaInfos = new ArrayList<>();

    /**
     * Returns at once. The scan runs later on an io thread, so the lock on this method only covers
     * subscribing, and the class lock inside the lambda is what serializes scans.
     */
    public static synchronized void getWorkSpaceMediaFileSync(Context context, boolean needResetList, ValueCallback<List<MediaInfo>> callback) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    List<MediaInfo> list;
                    synchronized (WorkSpaceScanUtil.class) {
                        // The copy is taken while the lock is still held, so the list posted below
                        // is a snapshot that later scans cannot change.
                        list = new ArrayList<>(getWorkSpaceFile(context, needResetList));
                    }

                    // Posting to the main looper runs the callback on the UI thread after the scan
                    // has finished.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onReceiveValue(list);
                    });
                });
    }

    private static List<MediaInfo> getWorkSpaceFile(Context context, boolean needResetList) {
        File rootFile = getWorkSpaceMediaFileDir(context);

        // When needResetList is false on a non-empty list, new entries are appended after the
        // existing ones, including entries for files found before.
        if (mediaInfos.isEmpty()) {
            getAppMediaFile(true, rootFile);
        } else {
            getAppMediaFile(needResetList, rootFile);
        }

        return mediaInfos;

    }

    public static File getWorkSpaceMediaFileDir(Context context) {
        String path;
        // Uses external storage when it is emulated, otherwise the app's private files dir. Either
        // way the folder is created if absent.
        if (Environment.isExternalStorageEmulated()) {
            path = Environment.getExternalStorageDirectory() + File.separator + "horaitv" + File.separator;
        } else {
            path = context.getFilesDir() + File.separator + "horaitv" + File.separator;
        }
        File workSpaceMediaFileDir = new File(path);
        FileUtils.createOrExistsDir(workSpaceMediaFileDir);
        return workSpaceMediaFileDir;
    }

    /**
     * Chooses the root the same way as getWorkSpaceMediaFileDir, with a Download folder instead of
     * horaitv.
     */
    public static File getDownloadMediaFileDir(Context context) {
        String path;
        if (Environment.isExternalStorageEmulated()) {
            path = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;
        } else {
            path = context.getFilesDir() + File.separator + "Download" + File.separator;
        }
        File downloadMediaFileDir = new File(path);
        FileUtils.createOrExistsDir(downloadMediaFileDir);
        return downloadMediaFileDir;
    }

    /**
     * 递归获取内置媒体文件列表
     */
    private static void getAppMediaFile(boolean whetherFirstEnter, File file) {
        if (whetherFirstEnter) {
            mediaInfos.clear();
        }
        // listFiles is used only for its filter, which records matches into mediaInfos as it runs.
        // The returned array is discarded.
        file.listFiles(pathname -> {
            String fileName = pathname.getName();
            // The suffix starts at the first dot, so "clip.final.mp4" gives ".final.mp4", which
            // still matches through endsWith. A name like "._clip.mp4" gives a suffix starting
            // with "._" and is skipped.
            int index = fileName.indexOf('.');
            if (index != -1) {
                String suffix = fileName.substring(index);
                if ((suffix.endsWith(".mp4") || suffix.endsWith(".MP4") || suffix.endsWith(".m4v") || suffix.endsWith(".M4V")
                        || suffix.endsWith(".3gp") || suffix.endsWith(".3GP") || suffix.endsWith(".avi") || suffix.endsWith(".AVI") || suffix.endsWith(".mkv") || suffix.endsWith(".MKV"))
                        && !suffix.startsWith("._")) {

                    // Videos get type 1 here, and images get type 2 below.
                    MediaInfo mediaInfo = new MediaInfo(1, pathname.getName(), pathname.getAbsolutePath());
                    mediaInfos.add(mediaInfo);
                    return true;
                } else if ((suffix.endsWith(".png") || suffix.endsWith(".PNG") || suffix.endsWith(".jpg") || suffix.endsWith(".JPG")
                        || suffix.endsWith(".gif") || suffix.endsWith(".GIF")) && (!suffix.startsWith("._"))) {
                    MediaInfo mediaInfo = new MediaInfo(2, pathname.getName(), pathname.getAbsolutePath());
                    mediaInfos.add(mediaInfo);
                    return true;
                }

            } else if (pathname.isDirectory()) {
                // Only names with no dot reach this branch, so a directory whose name has a dot is
                // not entered. Passing false keeps the entries gathered so far.
                getAppMediaFile(false, pathname);

            }

            return false;
        });
    }

}
