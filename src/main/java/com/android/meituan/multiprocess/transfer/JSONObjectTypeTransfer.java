/*
 * Sends a JSONObject as its JSON text and parses it back on read; text that fails to parse yields
 * null rather than an exception.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectTypeTransfer implements IBaseTransfer {

    public boolean canTransfer(Object object) {
        if (object instanceof JSONObject) {
            return true;
        }
        return false;
    }

    public void writeToParcel(Object object, Parcel parcel) {
        parcel.writeString(object.toString());
    }

    public Object readFromParcel(Parcel parcel) {
        try {
            return new JSONObject(parcel.readString());
        } catch (JSONException e) {
            return null;
        }
    }
}
