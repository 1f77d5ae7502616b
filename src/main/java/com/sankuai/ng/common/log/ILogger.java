/*
 * Output target for log calls; LogHelper forwards each call to every registered one.
 */
package com.sankuai.ng.common.log;

public interface ILogger {
    void log(LogLevel logLevel, String tag, String msg, Throwable tr);
}
