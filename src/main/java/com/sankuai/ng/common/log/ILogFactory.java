/*
 * A single-method factory that supplies an ILogger through createLogger.
 */
package com.sankuai.ng.common.log;

public interface ILogFactory {
    ILogger createLogger();
}
