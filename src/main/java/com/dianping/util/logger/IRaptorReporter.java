package com.dianping.util.logger;

import java.util.Map;

/**
 * Receiver of mapi code logs and metrics, handed in through MapiLogger.injectRaptorReporter.
 */
public interface IRaptorReporter {

    void codeLog(Class<?> clazz, String errorDetail, String reason, Exception e);

    void api(String uri, int statusNumber, int bodySize);

    void custom(String name, float value, Map<String, String> tagList);
}
