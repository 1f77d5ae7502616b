package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the results the web bridge hands back to a page: result, errorMsg, status and errorCode,
 * as a Parcel and as JSON (subclasses add their own fields in the same order).
 */
public class TTResult implements Parcelable {
	public String result;
	public String errorMsg;
	public String status;
	public int errorCode;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromJSON(JSONObject object) {
		if (object == null)
			return;
		this.result = object.optString("result");
		this.errorMsg = object.optString("errorMsg");
		this.status = object.optString("status");
		this.errorCode = object.optInt("errorCode");
	}

	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject writeToJSON() {
		JSONObject json = new JSONObject();
		this.writeToJSON(json);
		return json;
	}
}
