package com.dianping.titansmodel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the creator type through which each bridge result model is built from JSON.
 */
public class TitansJSONUtil {

	public interface JSONArrayCreator<T> {
		T createFromJSON(JSONObject source);

		T[] newArray(int size);
	}
}
