/*
 * Result of an action sheet call, carrying the chosen selectedIndex along with the inherited
 * result, errorMsg, status and errorCode. It converts to and from a Parcel and a JSONObject.
 * CREATOR and JSON_CREATOR build instances through the private Parcel constructor and the public
 * JSON constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTActionSheet extends TTResult {
	public static final Parcelable.Creator<TTActionSheet> CREATOR = new Parcelable.Creator<TTActionSheet>() {

		@Override
		public TTActionSheet createFromParcel(Parcel source) {
			return new TTActionSheet(source);
		}

		@Override
		public TTActionSheet[] newArray(int size) {
			return new TTActionSheet[size];
		}
	};
	public static final TitansJSONUtil.JSONArrayCreator<TTActionSheet> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTActionSheet>() {
		@Override
		public TTActionSheet createFromJSON(JSONObject source) {
			return new TTActionSheet(source);
		}

		@Override
		public TTActionSheet[] newArray(int size) {
			return new TTActionSheet[size];
		}
	};
	public int selectedIndex;

	public TTActionSheet() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeInt(selectedIndex);
	}

	private TTActionSheet(Parcel in) {
		this.result = in.readString();
		this.errorMsg = in.readString();
		this.status = in.readString();
		this.errorCode = in.readInt();
		this.selectedIndex = in.readInt();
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
		this.selectedIndex = object.optInt("selectedIndex");
	}

	@Override
	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
			jsonObject.put("selectedIndex", this.selectedIndex);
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

	public TTActionSheet(JSONObject object) {
		this.readFromJSON(object);
	}
}
