/*
 * Writes each log call to standard output as one line "time|LEVEL|tag:message", with the stack
 * trace text appended to the message and the time always shown in the fixed GMT+08:00 zone.
 */
package com.sankuai.ng.common.log;

import com.sankuai.ng.commonutils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConsoleLogger implements ILogger {
    private static final String LOG_SPEC = "|"; //边界符
    private DateFormat mLogDateFormat;

    public ConsoleLogger() {
        mLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.CHINA);
        mLogDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

    }

    @Override
    public void log(LogLevel logLevel, String tag, String msg, Throwable tr) {
        String prefix = "MeituanErp";
        // An empty or null tag falls back to the fixed default prefix.
        if (!StringUtils.isEmpty(tag)) {
            prefix = tag;
        }

        String des = msg + StringUtils.getStackTraceString(tr);
        StringBuilder sb = new StringBuilder();

        String time;
        // SimpleDateFormat keeps mutable state, so concurrent log calls lock the shared formatter
        // while formatting.
        synchronized (mLogDateFormat) {
            time = mLogDateFormat.format(new Date(System.currentTimeMillis()));
        }
        sb.append(time).append(LOG_SPEC)
                .append(logLevel.toString()).append(LOG_SPEC).append(prefix).append(":").append(des);
        System.out.println(sb);
    }
}
