/*
 * Contract for storing one log entry: level, category, message, extra JSON and an optional image
 * path.
 */
package com.dianping.argus.logger;

import org.json.JSONObject;

public interface Logger {

    void newLog(String level, String category, String message, String imagePath, JSONObject extraInfo);

    void newLog(String level, String category, String message, JSONObject extraInfo);

}
