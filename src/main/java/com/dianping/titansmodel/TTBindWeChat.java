/*
 * WeChat binding result carrying the code string with the inherited result, errorMsg, status and
 * errorCode, moved through a Parcel or a JSONObject. CREATOR and JSON_CREATOR create instances
 * from those forms via the private Parcel constructor and the public JSON constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindWeChat extends TTBind {
	public static final Parcelable.Creator<TTBindWeChat> CREATOR = new Parcelable.Creator<TTBindWeChat>() {

		@Override
		public TTBindWeChat createFromParcel(Parcel source) {
			return new TTBindWeChat(source);
		}

		@Override
		public TTBindWeChat[] newArray(int size) {
			return new TTBindWeChat[size];
		}
	};
	public static final TitansJSONUtil.JSONArrayCreator<TTBindWeChat> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindWeChat>() {
		@Override
		public TTBindWeChat createFromJSON(JSONObject source) {
			return new TTBindWeChat(source);
		}

		@Override
		public TTBindWeChat[] newArray(int size) {
			return new TTBindWeChat[size];
		}
	};
	public String code;

	public TTBindWeChat() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(errorMsg);
		dest.writeString(status);
		dest.writeInt(errorCode);
		dest.writeString(code);
	}

	private TTBindWeChat(Parcel in) {
		this.result = in.readString();
		this.errorMsg = in.readString();
		this.status = in.readString();
		this.errorCode = in.readInt();
		this.code = in.readString();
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
		this.code = object.optString("code");
	}

	@Override
	public void writeToJSON(JSONObject jsonObject) {
		try {
			jsonObject.put("result", this.result);
			jsonObject.put("errorMsg", this.errorMsg);
			jsonObject.put("status", this.status);
			jsonObject.put("errorCode", this.errorCode);
			jsonObject.put("code", this.code);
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

	public TTBindWeChat(JSONObject object) {
		this.readFromJSON(object);
	}
}
