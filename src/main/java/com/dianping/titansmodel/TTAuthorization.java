/*
 * Authorization result with an int state beside the inherited result, errorMsg, status and
 * errorCode, serialisable to a Parcel and to JSON. CREATOR and JSON_CREATOR build instances from
 * each form, and writeToJSON() wraps the map-filling overload in a new object.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAuthorization extends TTResult {
	public static final Parcelable.Creator<TTAuthorization> CREATOR = new Parcelable.Creator<TTAuthorization>() {

		@Override
		public TTAuthorization createFromParcel(Parcel source) {
			return new TTAuthorization(source);
		}

		@Override
		public TTAuthorization[] newArray(int size) {
			return new TTAuthorization[size];
		}
	};
	public static final TitansJSONUtil.JSONArrayCreator<TTAuthorization> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTAuthorization>() {
		@Override
		public TTAuthorization createFromJSON(JSONObject source) {
			return new TTAuthorization(source);
		}

		@Override
		public TTAuthorization[] newArray(int size) {
			return new TTAuthorization[size];
		}
	};
	public int state;

	public TTAuthorization() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeInt(state);
	}

	private TTAuthorization(Parcel in) {
		this.result = in.readString();
		this.errorMsg = in.readString();
		this.status = in.readString();
		this.errorCode = in.readInt();
		this.state = in.readInt();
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
		this.state = object.optInt("state");
	}

	@Override
	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
			jsonObject.put("state", this.state);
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

	public TTAuthorization(JSONObject object) {
		this.readFromJSON(object);
	}
}
