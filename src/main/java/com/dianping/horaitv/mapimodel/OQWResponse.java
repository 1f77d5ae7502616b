/*
 * Holds a status code and error description and moves them between three forms: a tagged Parcel
 * stream, an archive read through Unarchiver, and DPObject or Gson JSON output. In the Parcel and
 * archive forms each value follows an integer tag, so the readers loop over tags and switch on
 * them instead of relying on position. writeToParcel and the Parcel constructor must use the same
 * tags, and the Parcel form ends with -1.
 */
package com.dianping.horaitv.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWResponse implements Parcelable, Decoding {

    public static final DecodingFactory<OQWResponse> DECODER = new DecodingFactory<OQWResponse>() {

        @Override
        public OQWResponse[] createArray(int size) {
            return new OQWResponse[size];
        }

        @Override
        public OQWResponse createInstance(int type) {
            // Only this class's own type code yields an instance; any other code gives null.
            return type == 46773 ? new OQWResponse() : null;
        }
    };

    public static final Parcelable.Creator<OQWResponse> CREATOR = new Parcelable.Creator<OQWResponse>() {

        @Override
        public OQWResponse createFromParcel(Parcel source) {
            return new OQWResponse(source);
        }

        @Override
        public OQWResponse[] newArray(int size) {
            return new OQWResponse[size];
        }
    };

    @SerializedName("statusCode")
    public int statusCode;
    @SerializedName("errorDescription")
    public String errorDescription;

    /**
     * Each value follows its tag, and the trailing -1 tells the reading constructor to stop, so a
     * tag changed here must change in the constructor too.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(-1);
    }

    public OQWResponse() {
    }

    /**
     * Reads tag and value pairs until -1; a field whose tag never appears keeps its default of 0
     * or null.
     */
    private OQWResponse(Parcel in) {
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
            }
        }

    }

    /**
     * Null or empty input gives null, not an empty array; null entries stay null at the same
     * index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWResponse[] array) {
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
        return new DPObject("OQWResponse").edit().putInt("StatusCode", statusCode).putString("ErrorDescription", errorDescription).generate();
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
        // Stops when readMemberHash16 returns zero or less.
        while (true) {
            int member = in.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 141: {
                    statusCode = in.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = in.readString();
                    break;
                }
                // Unknown members are consumed with skipAnyObject so the next member tag is read
                // from the right place.
                default: {
                    in.skipAnyObject();
                    break;
                }
            }
        }
    }
}
