/*
 * Callback for new configuration; LogUploadTask passes it the "config" object from a successful
 * response.
 */
package com.dianping.argus.model;

import org.json.JSONObject;

public interface IConfigureChangeListener {
	void configChanged(JSONObject newConfig);

}
