/*
 * Uploads statistics rows as one synchronous batch and uses a delayed run on the logger's handler
 * to send small backlogs. Each run first deletes statistics older than one day. When the count
 * reaches the threshold, or force is set and rows exist, it cancels the pending delayed task and
 * sends every row. When only a few rows remain, it posts the pool's force task to run after the
 * configured interval. On success the sent ids are deleted; on failure the rows stay and the
 * failure is recorded.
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

public class StatisticsUploadTask extends AbstractUploadTask {
    private DatabaseLogger databaseLogger;
    /**
     * When true, any non-zero count is sent at once instead of waiting for the delayed run.
     */
    private boolean force;

    public StatisticsUploadTask(DatabaseLogger databaseLogger, boolean force) {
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

        //只保留一天内的记录，超过一天的都删除
        dbHelper.deleteLogByLevelBeforeTime(
                LogLevel.STATISTICS,
                System.currentTimeMillis() - LogConfigrator.ONE_DAY_MILLSECONDS);

        int dbLogLength = dbHelper.getLogCountByLevel(LogLevel.STATISTICS);
        // With the defaults, 30 or more rows upload now, while 1 to 29 rows wait 15 s for the
        // forced run.
        if (dbLogLength >= LogConfigrator.getMaxStatisticLog() || (force && dbLogLength > 0)) {
            //上报时需要移除延迟上报的任务
            databaseLogger.getLogHandler()
                    .removeCallbacks(databaseLogger.getTaskPool().getForceStatisticsUploadTask());
            DBBlock dbLogGroup = dbHelper.getAllLogsByLevel(LogLevel.STATISTICS);
            //开始上传数据
            String logStr = "";
            String logContent = "";
            try {
                logStr = processLogBeforeUpload(dbLogGroup).toString();
                logContent = URLEncoder.encode(logStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String urlStr = LogConfigrator.getStatisticUrl();
            String logPacket = "content=" + logContent;
            //同步上传，如果上传成功则删除数据
            //log上报失败不会在对应的触发点重试，而是等到下一个触发点继续上报
            UploadResponse uploadResponse = dataReporter.reportTextSync(urlStr, logPacket);
            // Unlike log uploads, the response is not read for configuration.
            if (uploadResponse != null && uploadResponse.isSuccess()) {
                dbHelper.deleteLogRowsByIds(dbLogGroup.idList);
            } else {
                recordFail(databaseLogger.getContext(), LogConfigrator.getStatisticUrl(), uploadResponse, databaseLogger.getCustomInfoGenetator());
            }
        } else if (dbLogLength > 0) {
            //未强制上报且条数未达到上报阈值，
            //此处需要设置一个延迟上报的机制
            databaseLogger.getLogHandler()
                    .postDelayed(databaseLogger.getTaskPool().getForceStatisticsUploadTask(), LogConfigrator.getStatisticUploadInterval() * 1000);
        }
    }

    //对日志格式进行处理
    private JSONObject processLogBeforeUpload(DBBlock dbLogGroup) {
        // Unlike the log payload, this holds only "content", with no platform or sdkVersion
        // fields.
        JSONObject postObject = new JSONObject();
        try {
            if (dbLogGroup != null) {
                postObject.put("content", convertList2JSONArray(dbLogGroup.itemArray));
            } else {
                postObject.put("content", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObject;
    }

    private JSONArray convertList2JSONArray(List<JSONObject> jsonObjectList) {
        // Keeps list order, so array index i matches the idList index used for deletion.
        JSONArray result = new JSONArray();
        for (JSONObject jsonObject : jsonObjectList) {
            result.put(jsonObject);
        }
        return result;
    }
}
