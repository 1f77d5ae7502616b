/*
 * Holds one scanned Wi-Fi access point and renders it as a JSON string with the keys ssid, mac and
 * weight.
 */
package com.dianping.argus.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgusWifi {

	public String ssid = ""; //SSID

	public String bssid = ""; //BSSID

	public int rssi = 0; //信号的强度（value）越大，表示信号越好。

	public ArgusWifi(String ssid, String bssid, int rssi) {
		// Replaces '|' and '&' with '-' and ',' with '_', so "a|b,c" becomes "a-b_c"; a null ssid
		// throws NullPointerException.
		this.ssid = ssid.replace("|", "-").replace(",", "_").replace("&", "-");
		this.bssid = bssid;
		this.rssi = rssi;
	}

	@Override
	public String toString() {
		JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("ssid", ssid);
			mainObject.put("mac", bssid);
			mainObject.put("weight", rssi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainObject.toString();
	}
}
