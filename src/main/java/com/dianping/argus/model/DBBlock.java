/*
 * Pairs database row ids with their JSON items by index; hasData checks only the id list.
 */
package com.dianping.argus.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DBBlock {
	public List<Integer> idList = new LinkedList<Integer>();
	public List<JSONObject> itemArray = new LinkedList<JSONObject>();

	public boolean hasData() {
		return idList.size() > 0;
	}

}
