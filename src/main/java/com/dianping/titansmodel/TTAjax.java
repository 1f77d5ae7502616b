/*
 * Result of an ajax call: the response text in ajaxResult plus the inherited result, errorMsg,
 * status and errorCode, moving between Parcel and JSONObject form. The Parcelable CREATOR and
 * JSON_CREATOR feed the private Parcel constructor and the public JSON constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAjax extends TTResult {
	public static final Parcelable.Creator<TTAjax> CREATOR = new Parcelable.Creator<TTAjax>() {

		@Override
		public TTAjax createFromParcel(Parcel source) {
			return new TTAjax(source);
		}

		@Override
		public TTAjax[] newArray(int size) {
			return new TTAjax[size];
		}
	};
	public static final TitansJSONUtil.JSONArrayCreator<TTAjax> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTAjax>() {
		@Override
		public TTAjax createFromJSON(JSONObject source) {
			return new TTAjax(source);
		}

		@Override
		public TTAjax[] newArray(int size) {
			return new TTAjax[size];
		}
	};
	public String ajaxResult;

	public TTAjax() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeString(ajaxResult);
	}

	private TTAjax(Parcel in) {
		this.result = in.readString();
		this.errorMsg = in.readString();
		this.status = in.readString();
		this.errorCode = in.readInt();
		this.ajaxResult = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void readFromJSON(JSONObject object) {
		if (object == null)
			return;
		this.result = object.optString("result");
		this.errorMsg = object.optString("errorMsg");
		this.status = object.optString("status");
		this.errorCode = object.optInt("errorCode");
		this.ajaxResult = object.optString("ajaxResult");
	}

	@Override
	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
			jsonObject.put("ajaxResult", this.ajaxResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject writeToJSON() {
		JSONObject json = new JSONObject();
		this.writeToJSON(json);
		return json;
	}

	public TTAjax(JSONObject object) {
		this.readFromJSON(object);
	}
}
