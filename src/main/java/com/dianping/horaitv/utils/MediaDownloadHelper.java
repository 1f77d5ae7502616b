package com.dianping.horaitv.utils;

import android.text.TextUtils;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.model.MediaInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads media sent by the POS into the workspace media dir, named by display name, so the
 * workspace scan lists them. A download goes to its own "<name>.<n>.tmp" first and is renamed when complete.
 */
public class MediaDownloadHelper {

    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    private static final Map<String, File> tempFiles = new HashMap<>();

    private static boolean finish(String url, File temp) {
        synchronized (tempFiles) {
            if (tempFiles.get(url) != temp) {
                return false;
            }
            tempFiles.remove(url);
            return downloading.remove(url);
        }
    }

    /**
     * Does nothing when the file is already there or the same URL is being downloaded.
     */
    public static void download(MediaInfo mediaInfo, DownloadManager.DownloadListener listener) {
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.getUrl()) || TextUtils.isEmpty(mediaInfo.getDisplayName())) {
            return;
        }
        File dir = WorkSpaceScanUtil.getWorkSpaceMediaFileDir(TvApplication.instance());
        String name = new File(mediaInfo.getDisplayName()).getName();
        File target = new File(dir, name);
        String url = mediaInfo.getUrl();
        File temp = new File(dir, name + "." + System.nanoTime() + ".tmp");
        synchronized (tempFiles) {
            if (target.exists() || !downloading.add(url)) {
                return;
            }
            tempFiles.put(url, temp);
        }
        DownloadManager.getInstance().startDownload(url, temp, new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess(long tag) {
                // A download cancelled meanwhile is thrown away.
                if (finish(url, temp) && temp.renameTo(target)) {
                    if (listener != null) {
                        listener.onSuccess(tag);
                    }
                } else {
                    FileUtils.deleteFile(temp);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(String msg) {
                finish(url, temp);
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        });
    }

    /**
     * Drops a running download of url; its file is not kept.
     */
    public static void cancel(String url) {
        synchronized (tempFiles) {
            tempFiles.remove(url);
            downloading.remove(url);
        }
    }
}
