/*
 * Holds one metric record, with lists of float values per custom key and string tags, and converts
 * it into a JSON object.
 */
package com.dianping.monitor.metric;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MetricData {
	public String appId;
	public Map<String, List<Float>> customKvs;
	public long ts;
	public String unionId;

	public String url;
	public String extra;
	public Map<String, String> customTags;
	public transient int tryCount;
	public transient int maxTryCount;

	/**
	 * Only appId, ts, kvs, tags and extra are written, so unionId, url and the two retry counters
	 * never appear in the output.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appId", this.appId);
			obj.put("ts", this.ts);
			obj.put("kvs", new JSONObject(this.customKvs));
			obj.put("tags", new JSONObject(this.customTags));
			obj.put("extra", this.extra);
		} catch (Exception e) {
		}
		return obj;
	}
}
