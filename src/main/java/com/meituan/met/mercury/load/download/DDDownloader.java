/*
 * Downloads a URL into a file and returns its size, skipping the network when the file already
 * matches the expected MD5. The optional Progressable is fed by wrapping the response stream in
 * FeedbackInputStream. The file is checked against the MD5 again after writing. Failures become
 * DDLoaderException codes: 8 for a socket timeout, 7 for any other call failure or an empty
 * response, and 4 for an MD5 mismatch.
 */
package com.meituan.met.mercury.load.download;

import android.text.TextUtils;

import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.retrofit.DDLoaderRetrofit;
import com.meituan.met.mercury.load.utils.FileUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * 下载器，包括MD5校验<br/>
 */

public class DDDownloader {

    /**
     * 文件存在且Md5一致
     */
    public static final int CODE_ALREADY_DOWNLOAD = -1;

    /**
     * 文件存在但是Md5不相符
     */
    public static final int CODE_MD5_NOT_SAME = -2;

    /**
     * Receives the running byte count, plus the total taken from the response body's content
     * length.
     */
    public interface Progressable {
        void onProgress(long currentSize, long total);
    }

    /**
     * 返回下载文件的size
     */
    public static long download(String url, File file, String fileMd5) throws Exception {
        return download(url, file, fileMd5, null);
    }

    public static long download(String url, File file, String fileMd5, final Progressable progressable) throws Exception {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileMd5) || file == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        if (file.exists()) {
            if (FileUtils.isSameMd5(file, fileMd5)) {
                // A matching file is reported by its length, and the network is not used.
                return file.length();
            } else {
                // A stale file is removed before downloading, but the result of the delete is not
                // checked.
                file.delete();
            }
        }
        Call<ResponseBody> call = DDLoaderRetrofit.getInstance().download(url);
        Response<ResponseBody> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // A timeout gets its own code so callers can tell it apart from other network errors.
            if (e instanceof SocketTimeoutException) {
                throw new DDLoaderException((short) 8, e);
            } else {
                throw new DDLoaderException((short) 7, e);
            }
        }
        if (response == null || response.body() == null) {
            throw new DDLoaderException((short) 7);
        }
        final long total = response.body().contentLength();
        InputStream responseStream = response.body().source();
        //判断是否需要回调
        if (progressable != null) {
            responseStream = new FeedbackInputStream(responseStream) {
                @Override
                void onReading(long read) {
                    progressable.onProgress(read, total);
                }

                @Override
                void onReadEnd() {

                }
            };
        }
        // Writes the whole body to the file and closes the stream; the value returned is this
        // write's byte count.
        long downloadSize = FileUtils.writeFileWithClose(file, responseStream);

        //MD5检验
        if(!FileUtils.isSameMd5(file, fileMd5)){
            throw new DDLoaderException((short) 4, "下载文件md5校验不通过");
        }
        return downloadSize;
    }


}
