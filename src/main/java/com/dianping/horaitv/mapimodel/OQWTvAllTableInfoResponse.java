/*
 * Extends the status response with an array of per-table entries and repeats the serialization for
 * all three fields. writeToParcel writes the inherited status tags, then the infos array, then -1,
 * and the Parcel constructor reads them back in any order. decode replaces the parent's version
 * entirely, so it handles the inherited status members itself as well as infos, which it reads
 * through the entry class's DECODER.
 */
package com.dianping.horaitv.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWTvAllTableInfoResponse extends OQWResponse {

    public static final DecodingFactory<OQWTvAllTableInfoResponse> DECODER = new DecodingFactory<OQWTvAllTableInfoResponse>() {

        @Override
        public OQWTvAllTableInfoResponse[] createArray(int size) {
            return new OQWTvAllTableInfoResponse[size];
        }

        @Override
        public OQWTvAllTableInfoResponse createInstance(int type) {
            // Returns an instance only for this class's own type code, which differs from the
            // parent's, so each DECODER builds only its own class.
            return type == 63691 ? new OQWTvAllTableInfoResponse() : null;
        }
    };

    public static final Parcelable.Creator<OQWTvAllTableInfoResponse> CREATOR = new Parcelable.Creator<OQWTvAllTableInfoResponse>() {

        @Override
        public OQWTvAllTableInfoResponse createFromParcel(Parcel source) {
            return new OQWTvAllTableInfoResponse(source);
        }

        @Override
        public OQWTvAllTableInfoResponse[] newArray(int size) {
            return new OQWTvAllTableInfoResponse[size];
        }
    };

    @SerializedName("infos")
    public OQWTvTableInfoResponse[] infos;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        // The array is written with writeTypedArray, which must stay paired with createTypedArray
        // and the entry CREATOR in the constructor.
        out.writeInt(13438);
        out.writeTypedArray(infos, flags);
        out.writeInt(-1);
    }

    public OQWTvAllTableInfoResponse() {
    }

    /**
     * Fields whose tags are absent keep 0 or null, so a parcel without the 13438 tag leaves infos
     * null.
     */
    private OQWTvAllTableInfoResponse(Parcel in) {
        while (true) {
            int type = in.readInt();
            if (type == -1) {
                break;
            }
            switch (type) {
                case 141: {
                    statusCode = in.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = in.readString();
                    break;
                }
                case 13438: {
                    infos = in.createTypedArray(OQWTvTableInfoResponse.CREATOR);
                    break;
                }
            }
        }

    }

    /**
     * Same rules as the parent: null or empty input gives null, and null entries map to null at
     * their index.
     */
    public static DPObject[] toDPObjectArray(OQWTvAllTableInfoResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
            return dpArray;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // infos goes through the entry class's toDPObjectArray, so a null or empty infos is stored
        // as a null array under "infos".
        return new DPObject("OQWTvAllTableInfoResponse").edit().putInt("StatusCode", statusCode).putString("ErrorDescription", errorDescription).putArray("infos", OQWTvTableInfoResponse.toDPObjectArray(infos)).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int member = in.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 13438: {
                    // Entries are created through the entry class's DECODER, which builds
                    // instances only for that class's type code.
                    infos = in.readArray(OQWTvTableInfoResponse.DECODER);
                    break;
                }
                case 141: {
                    statusCode = in.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = in.readString();
                    break;
                }
                // Unknown members are consumed with skipAnyObject so later members are still read
                // at the right position.
                default: {
                    in.skipAnyObject();
                    break;
                }
            }
        }
    }
}
