/*
 * Uploads stored log rows in two passes, info first and then error, and sends each pass as one
 * batch, synchronously. Info logs are sent when their count reaches the configurable threshold, or
 * when force is set and any exist. Error logs are sent whenever any exist. A pass whose count
 * exceeds MAX_LOG_RECORD_STAY_IN_DB deletes every row of that level without sending it. After a
 * successful post the sent ids are deleted and any "config" object in the response goes to the
 * listener; a failed post keeps the rows and records the failure.
 */
package com.dianping.argus.model.uploadtask;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.DBBlock;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.model.LogLevel;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;
import com.dianping.argus.util.datauploader.UploadResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends AbstractUploadTask {
    private DatabaseLogger databaseLogger;
    /**
     * When true, info logs are sent even below the threshold, as long as at least one exists; it
     * has no effect on the error pass.
     */
    private boolean force;

    public LogUploadTask(DatabaseLogger databaseLogger, boolean force) {
        this.databaseLogger = databaseLogger;
        this.force = force;
    }

    @Override
    public void run() {
        if (!CodeArgus.isCodeEnable()) return;

        IDataReporter dataReporter = databaseLogger.getDataReporter();
        if (dataReporter == null) {
            return;
        }

        DatabaseHelper dbHelper = databaseLogger.getDatabaseHelper();

        int dbLogLength = dbHelper.getLogCountByLevel(LogLevel.INFO);
        // The backlog is discarded rather than sent above 100 rows: 101 info rows are all deleted
        // and nothing is uploaded, while exactly 100 go to the next branch.
        if (dbLogLength > LogConfigrator.MAX_LOG_RECORD_STAY_IN_DB) {
            dbHelper.deleteLogRowsByLevel(LogLevel.INFO);
        } else if (dbLogLength >= LogConfigrator.getMaxInfoLog() || (force && dbLogLength > 0)) {
            // Rows are read after counting, so the batch may include rows added in between; on
            // success only the ids read here are deleted.
            DBBlock dbLogGroup = dbHelper.getAllLogsByLevel(LogLevel.INFO);
            //开始上传数据
            String logStr = "";
            String logContent = "";
            try {
                logStr = processLogBeforeUpload(dbLogGroup).toString();
                // If encoding throws, an empty content is still posted; UTF-8 is a charset every
                // Java platform must support.
                logContent = URLEncoder.encode(logStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The body is a form field, content=<URL-encoded JSON>.
            String logPacket = "content=" + logContent;
            //同步上传，如果上传成功则删除数据
            //log上报失败不会在对应的触发点重试，而是等到下一个触发点继续上报
            UploadResponse uploadResponse = dataReporter.reportTextSync(LogConfigrator.getLogUrl(), logPacket);
            // After a failure the rows stay and are sent again on a later run; this run does not
            // retry.
            if (uploadResponse != null && uploadResponse.isSuccess()) {
                dbHelper.deleteLogRowsByIds(dbLogGroup.idList);
                //读取服务器返回的config信息
                readConfigFromResponse(uploadResponse);
            } else {
                recordFail(databaseLogger.getContext(), LogConfigrator.getLogUrl(), uploadResponse, databaseLogger.getCustomInfoGenetator());
            }
        }

        // The error pass runs whatever the info pass did, including after an info upload failed.
        int errorLogCount = dbHelper.getLogCountByLevel(LogLevel.ERROR);

        if (errorLogCount > LogConfigrator.MAX_LOG_RECORD_STAY_IN_DB) {
            dbHelper.deleteLogRowsByLevel(LogLevel.ERROR);
        } else if (errorLogCount > 0) {
            DBBlock dbLogGroup = dbHelper.getAllLogsByLevel(LogLevel.ERROR);
            //开始上传数据
            String logStr = "";
            String logContent = "";
            try {
                logStr = processLogBeforeUpload(dbLogGroup).toString();
                logContent = URLEncoder.encode(logStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String logPacket = "content=" + logContent;
            //同步上传，如果上传成功则删除数据
            //log上报失败不会在对应的触发点重试，而是等到下一个触发点继续上报
            UploadResponse uploadResponse = dataReporter.reportTextSync(LogConfigrator.getLogUrl(), logPacket);
            if (uploadResponse != null && uploadResponse.isSuccess()) {
                dbHelper.deleteLogRowsByIds(dbLogGroup.idList);
                //读取服务器返回的config信息
                readConfigFromResponse(uploadResponse);
            } else {
                recordFail(databaseLogger.getContext(), LogConfigrator.getLogUrl(), uploadResponse, databaseLogger.getCustomInfoGenetator());
            }
        }
    }

    //对日志格式进行处理
    private JSONObject processLogBeforeUpload(DBBlock dbLogGroup) {
        // Builds {"content":[items...],"platform":"Android","sdkVersion":201}, with the items in
        // the same order as idList.
        JSONObject postObject = new JSONObject();
        try {
            if (dbLogGroup != null) {
                postObject.put("content", convertList2JSONArray(dbLogGroup.itemArray));
            } else {
                postObject.put("content", new JSONArray());
            }
            postObject.put("platform", "Android");
            postObject.put("sdkVersion", LogConfigrator.ARGUS_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObject;
    }

    /**
     * Keeps list order, so array index i matches idList index i.
     */
    private JSONArray convertList2JSONArray(List<JSONObject> jsonObjectList) {
        JSONArray result = new JSONArray();
        for (JSONObject jsonObject : jsonObjectList) {
            result.put(jsonObject);
        }
        return result;
    }

    private void readConfigFromResponse(UploadResponse uploadResponse) {
        // Without a listener, the server's config is ignored; the response checks below repeat the
        // caller's success check.
        if (databaseLogger.getConfigureChangeListener() == null) {
            return;
        }
        if (uploadResponse == null || !uploadResponse.isSuccess() || uploadResponse.getJsonResult() == null) {
            return;
        }

        JSONObject result = uploadResponse.getJsonResult();
        // optJSONObject yields null when "config" is absent or not an object, and then no callback
        // is made.
        JSONObject config = result.optJSONObject("config");
        if (config != null) {
            databaseLogger.getConfigureChangeListener().configChanged(config);
        }
    }

}
