/*
 * QQ binding result carrying token, expires_in and openid beside the inherited result, errorMsg,
 * status and errorCode, read from and written to Parcel and JSON. CREATOR and JSON_CREATOR create
 * instances through the private Parcel constructor and the public JSON constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindQQ extends TTBind {
	public static final Parcelable.Creator<TTBindQQ> CREATOR = new Parcelable.Creator<TTBindQQ>() {

		@Override
		public TTBindQQ createFromParcel(Parcel source) {
			return new TTBindQQ(source);
		}

		@Override
		public TTBindQQ[] newArray(int size) {
			return new TTBindQQ[size];
		}
	};
	public static final TitansJSONUtil.JSONArrayCreator<TTBindQQ> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindQQ>() {
		@Override
		public TTBindQQ createFromJSON(JSONObject source) {
			return new TTBindQQ(source);
		}

		@Override
		public TTBindQQ[] newArray(int size) {
			return new TTBindQQ[size];
		}
	};
	public String token;
	/**
	 * Held as a double. readFromJSON's optDouble yields NaN for a missing or non-numeric key, and
	 * writeToJSON treats NaN as absent.
	 */
	public double expires_in;
	public String openid;

	public TTBindQQ() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeString(token);
		dest.writeDouble(expires_in);
		dest.writeString(openid);
	}

	private TTBindQQ(Parcel in) {
		this.result = in.readString();
		this.errorMsg = in.readString();
		this.status = in.readString();
		this.errorCode = in.readInt();
		this.token = in.readString();
		this.expires_in = in.readDouble();
		this.openid = in.readString();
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
		this.token = object.optString("token");
		this.expires_in = object.optDouble("expires_in");
		this.openid = object.optString("openid");
	}

	@Override
	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
			jsonObject.put("token", this.token);
			// JSONObject.put rejects NaN with a JSONException, which would skip writing openid, so
			// an unset expires_in is omitted instead.
			if (!Double.isNaN(this.expires_in))
				jsonObject.put("expires_in", this.expires_in);
			jsonObject.put("openid", this.openid);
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

	public TTBindQQ(JSONObject object) {
		this.readFromJSON(object);
	}
}
