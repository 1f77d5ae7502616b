package com.dianping.argus.util.datauploader;

import java.util.Map;

/**
 * Sends the logs to the collector; the host app hands one in through ILogEnvProvider. Both calls
 * block and return null when nothing came back.
 */
public interface IDataReporter {

    UploadResponse reportTextSync(String url, String body);

    UploadResponse reportImageSync(String url, String imagePath, Map<String, String> params);
}
