/*
 * Downloads a URL to a file asynchronously with OkHttp and reports progress, success or error
 * through a DownloadListener. A lazily created singleton exposes startDownloadWithTag, which
 * checks the URL, enqueues the request and returns the caller's tag at once, before the transfer
 * finishes; startDownload passes a tag of 0. Listener callbacks other than the empty-URL error run
 * on an OkHttp worker thread, not the caller's.
 */
package com.dianping.horaitv.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理类，提供启动下载操作。
 */
public class DownloadManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开启下载任务。
     *
     * @param tag      标记下载任务。
     * @param urlStr   下载链接。
     * @param saveFile 路径。
     */
    public long startDownloadWithTag(final long tag, final String urlStr,
                                     final File saveFile, final DownloadListener downloadListener) {
        // An empty or null URL reports the error synchronously on the caller's thread and returns
        // -1 instead of the tag, with nothing enqueued.
        if (TextUtils.isEmpty(urlStr)) {
            downloadListener.onError("下载链接出错，请重启App重试");
            return -1;
        }

        final Request request = new Request.Builder().url(urlStr).build();
        // A new OkHttpClient is built for each download, so no connection pool or dispatcher is
        // shared between downloads.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                downloadListener.onError("下载出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;

                try {
                    // If the directories cannot be created, opening the FileOutputStream throws
                    // and the catch block reports the error.
                    if (!saveFile.getParentFile().exists()) {
                        saveFile.getParentFile().mkdirs();
                    }
                    is = response.body().byteStream();
                    // A non-2xx status reports an error and returns before the output file is
                    // opened, so nothing is written; the finally block still closes the body
                    // stream.
                    if (!response.isSuccessful()) {
                        Log.i("DOWNLOAD", "download failed");
                        downloadListener.onError("下载出错");
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then the total > 0
                    // check skips every progress callback, leaving only success or error.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);

                    long sum = 0;
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);

                        sum += len;

                        if (total > 0) {
                            // Whole percent of bytes written, e.g. 1024 of 4096 gives (int)(0.25 *
                            // 100) = 25; it is reported after every read of up to 2048 bytes, so
                            // the same value can repeat.
                            int progess = (int) (sum * 1.0f / total * 100);
                            downloadListener.onProgress(progess);
                        }
                    }

                    fos.flush();
                    Log.i("DOWNLOAD", "download success");
                    // onSuccess runs inside the try, so if the listener throws here, the catch
                    // also calls onError and removes the file.
                    downloadListener.onSuccess(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                    downloadListener.onError("下载出错");

                    // The error callback fires before the partial file's path is handed to
                    // FileUtils.deleteFile.
                    FileUtils.deleteFile(saveFile.getAbsolutePath());
                } finally {
                    // Runs on every path, including the early return for a failed status; errors
                    // from close are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });


        // Returned as soon as the call is queued, before any callback has run.
        return tag;
    }

    /**
     * 开启下载任务
     *
     * @param urlStr   下载链接
     * @param saveFile 路径
     */
    public long startDownload(String urlStr,
                              File saveFile, DownloadListener downloadListener) {
        long tag = 0;
        return startDownloadWithTag(tag, urlStr, saveFile, downloadListener);

    }


    /**
     * onProgress is declared with a float but receives the int percent from 0 to 100; onSuccess
     * receives the tag given to startDownloadWithTag.
     */
    public interface DownloadListener {
        void onSuccess(long tag);

        void onProgress(float progress);

        void onError(String msg);
    }
}
