/*
 * Turns row values read from the database back into JSON objects for upload: formatLog handles log
 * rows and formatImage handles image rows. Both return null when the main payload, the log text or
 * the image path, is empty.
 */
package com.dianping.argus.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志和图片数据的格式化
 * 把从数据库中取出的行数据重新格式化为json对象
 */
public class DBDataFormatter {

    public static JSONObject formatLog(
            final String level,
            final long time,
            final String category,
            final String log,
            final String screenshot,
            final String extra) {
        if (TextUtils.isEmpty(log)) {
            return null;
        }

        JSONObject formattedLog = new JSONObject();
        try {
            // For level "statistics" only the log text and customParam are kept. level must be
            // non-null.
            if (!level.equals("statistics")) {
                formattedLog.put("category", category);
                formattedLog.put("time", time);
                formattedLog.put("level", level);
                formattedLog.put("screenshot", screenshot);
            }
            formattedLog.put(DatabaseHelper.LOG_COLUMN_LOG, log);

            // 重新格式化 customParam 字段数据
            JSONObject customParamRaw = new JSONObject(extra);
            customParamRaw.put("uploadTime", System.currentTimeMillis());
            formattedLog.put("customParam", customParamRaw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formattedLog;
    }

    public static JSONObject formatImage(final String path, final String tag, final long time) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        JSONObject image = new JSONObject();
        try {
            image.put("path", path);
            image.put("tag", tag);
            image.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }
}
