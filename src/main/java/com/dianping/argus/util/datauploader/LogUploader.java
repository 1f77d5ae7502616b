/*
 * Sends text to a URL as a form-encoded HTTP POST. reportDataSync wraps the content as "content="
 * plus the value before posting, while reportTextSync posts the body as given. Both return null
 * for an empty URL. reportImageSync sends nothing and returns null.
 */
package com.dianping.argus.util.datauploader;

import android.text.TextUtils;

import com.dianping.argus.model.Response;
import com.dianping.argus.util.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class LogUploader extends AbstractUploader {
    private static final String TAG = LogUploader.class.getSimpleName();

    public Response reportDataSync(String url, String content, String methodName) {
        Response response = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                response = execSync(url, content);
            } catch (Exception e) {
                // An exception is only logged, and the method then returns null just as it does
                // for an empty URL.
                DebugLog.e(TAG,"Post 请求失败: " + e);
            }
        }
        return response;
    }


    private Response execSync(String url, String content) {
        // The content is appended as is; post applies no encoding of its own.
        return post(url, "content=" + content);
    }

    /**
     * The body is already a form (LogUploadTask sends content=<url-encoded JSON>).
     */
    @Override
    public UploadResponse reportTextSync(String url, String body) {
        return TextUtils.isEmpty(url) ? null : post(url, body);
    }

    /**
     * This uploader sends text only.
     */
    @Override
    public UploadResponse reportImageSync(String url, String imagePath, Map<String, String> params) {
        return null;
    }

    /**
     * Always returns an UploadResponse, never null. Any exception is swallowed, leaving statusCode
     * at 0 and resultObj at null if the failure came before those fields were set.
     */
    private UploadResponse post(String url, String contentURLEncoded) {
        HttpURLConnection httpURLConnection = null;
        UploadResponse response = new UploadResponse();
        try {
            URL uploadUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) uploadUrl.openConnection();
            httpURLConnection.setUseCaches(false);
            // Only a 15 s read timeout is set here; the connect timeout is left at the
            // connection's default.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            // The body is sent as UTF-8 bytes. getResponseCode below sends the request and waits
            // for the reply.
            httpURLConnection.getOutputStream().write(contentURLEncoded.getBytes("utf8"));
            httpURLConnection.getOutputStream().flush();
            httpURLConnection.getOutputStream().close();

            response.statusCode = httpURLConnection.getResponseCode();
            // For a 4xx or 5xx status, getInputStream throws. statusCode then keeps the server's
            // code while resultObj stays null.
            InputStream in = httpURLConnection.getInputStream();
            response.resultObj = getBytesByInputStream(in);
            in.close();
        }catch (Exception ignored){

        }finally {
            if (null != httpURLConnection)
                httpURLConnection.disconnect();
        }

        return response;
    }

}
