/*
 * Adapts ELog to ILogger by forwarding every call unchanged, so ELog.init must run first.
 */
package com.sankuai.ng.common.log;

import com.sankuai.ng.common.log.elog.ELog;

public class ElogLogger implements ILogger {

    @Override
    public void log(LogLevel logLevel, String tag, String msg, Throwable tr) {
        ELog.print(logLevel, tag, msg, tr);
    }
}
