/*
 * Keeps a local text file of JSON records in the app's private files directory, one record per
 * line. monitor appends a record unless the file has already grown past a size cap, getLogContent
 * reads the non-blank lines back as a JSON array of strings, and clear empties the file. All three
 * get the file from getFailLogFile, which creates it on first use, so a later read or clear finds
 * an existing file.
 */
package com.dianping.argus.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.argus.CodeArgus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArgusMonitor {

    private static final String TAG = "ArgusMonitor";

    /**
     * Once the file is larger than 307,200 bytes (300 * 1024), new records are dropped. The length
     * is checked before writing, so the last record written can push the file a little past the
     * cap.
     */
    private static final int MAX_FAIL_LOG_BYTES = 300 * 1024; // 300KB

    private static final String LOG_FILENAME = "znct_argus_fail.log";

    /**
     * 获得fail Log文件
     *
     * @return fail Log文件
     */
    private static File getFailLogFile(Context context) {
        File failLogFile = null;
        // Returns null when the files directory is unavailable or creating the file throws; each
        // caller checks for null before using the result.
        File fileDirectory = context.getFilesDir();
        if (fileDirectory != null) {
            failLogFile = new File(fileDirectory, LOG_FILENAME);
            if (!failLogFile.exists()) {
                try {
                    failLogFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return failLogFile;
    }

    /**
     * 直接输出到一个文件
     *
     * @param jsonObject 要输出到文件的内容
     */
    public static void monitor(Context context, JSONObject jsonObject) {
        File file = getFailLogFile(context);
        if (file != null && file.exists()) {
            if (file.length() > MAX_FAIL_LOG_BYTES) {
                return;
            }
            try {
                // Append mode keeps earlier records, and the newline after each record lets
                // getLogContent read one record per line.
                FileOutputStream stream = new FileOutputStream(file, true);
                stream.write((jsonObject.toString() + "\n").getBytes());
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONArray getLogContent(Context context) {
        File file = getFailLogFile(context);
        // Null means the file could not be obtained; an empty array means the file exists but
        // holds no non-blank lines.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            JSONArray lines = new JSONArray();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                // Blank lines are skipped in the result, while debug logging still prints every
                // line read.
                if (!TextUtils.isEmpty(currentLine.trim())) {
                    lines.put(currentLine);
                }
                if (CodeArgus.isDebug()) {
                    Log.e(TAG, currentLine);
                }
            }
            reader.close();
            return lines;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清空日志文件
     */
    public static void clear(Context context) {
        try {
            File failLogFile = getFailLogFile(context);
            if (failLogFile != null && failLogFile.exists()) {
                // Opening a PrintWriter on an existing file truncates it to zero length, so
                // closing it at once leaves an empty file.
                PrintWriter writer = new PrintWriter(failLogFile);
                writer.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
