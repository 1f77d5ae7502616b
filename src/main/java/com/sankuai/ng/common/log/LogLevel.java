/*
 * Log levels in declared order, VERBOSE through ERROR, with MONITOR last.
 */
package com.sankuai.ng.common.log;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, MONITOR
}
