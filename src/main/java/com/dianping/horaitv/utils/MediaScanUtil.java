package com.dianping.horaitv.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.dianping.horaitv.USBReceiver;
import com.dianping.horaitv.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Finds playable media: videos (type 1) and pictures (type 2), by file extension.
 */
public class MediaScanUtil {

    private static final String[] VIDEO_SUFFIXES = {".mp4", ".m4v", ".3gp", ".avi", ".mkv"};
    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".gif"};

    /**
     * Adds the media files under dir, at any depth, to list. Names starting with "._" (macOS
     * resource files) and hidden directories are skipped.
     */
    public static void getMediaFilesFromDir(List<MediaInfo> list, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                getMediaFilesFromDir(list, file);
                continue;
            }
            int type = mediaType(name.toLowerCase());
            if (type != 0) {
                list.add(new MediaInfo(type, name, file.getAbsolutePath()));
            }
        }
    }

    private static int mediaType(String lowerName) {
        for (String suffix : VIDEO_SUFFIXES) {
            if (lowerName.endsWith(suffix)) {
                return 1;
            }
        }
        for (String suffix : IMAGE_SUFFIXES) {
            if (lowerName.endsWith(suffix)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Scans every USB drive on an io thread; the callback runs on the main thread.
     */
    public static void getUSBMediaList(ValueCallback<List<MediaInfo>> callback) {
        scan(callback, USBReceiver.getAllUsb());
    }

    /**
     * Scans the device's shared storage on an io thread; the callback runs on the main thread.
     */
    public static void getMediaList(ValueCallback<List<MediaInfo>> callback) {
        List<String> dirs = new ArrayList<>();
        dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        scan(callback, dirs);
    }

    private static void scan(ValueCallback<List<MediaInfo>> callback, List<String> dirs) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    List<MediaInfo> list = new ArrayList<>();
                    for (String dir : dirs) {
                        getMediaFilesFromDir(list, new File(dir));
                    }
                    new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(list));
                });
    }
}
