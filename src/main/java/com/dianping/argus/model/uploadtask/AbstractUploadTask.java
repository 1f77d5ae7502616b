/*
 * Base for the upload runnables, giving them one shared way to report a failed upload: recordFail
 * builds a JSON report and passes it to ArgusMonitor.monitor.
 */
package com.dianping.argus.model.uploadtask;

import android.content.Context;
import android.os.Build;

import com.dianping.argus.util.AppUtils;
import com.dianping.argus.util.ArgusMonitor;
import com.dianping.argus.util.CustomInfoGenetator;
import com.dianping.argus.util.datauploader.UploadResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUploadTask implements Runnable {
    protected void recordFail(Context context, String url, UploadResponse uploadResponse, CustomInfoGenetator genetator) {
        JSONObject report = new JSONObject();
        try {
            // A null response means no HTTP result was obtained, so httpCode is left out and the
            // other fields are still sent.
            if (uploadResponse != null) {
                report.put("httpCode", uploadResponse.statusCode);
            }
            report.put("url", url);
            report.put("time", System.currentTimeMillis());
            report.put("osVersion", Build.VERSION.RELEASE);
            // A null genetator throws NullPointerException here, which the JSONException catch
            // does not handle.
            report.put("appId", genetator.getExtraLogInfo().getAppId());
            report.put("os", "Android");
            report.put("appVersion", AppUtils.getVersionCode(genetator.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw JSONException, the later fields are missing, but the partial report is
        // still sent.
        ArgusMonitor.monitor(context, report);
    }
}
