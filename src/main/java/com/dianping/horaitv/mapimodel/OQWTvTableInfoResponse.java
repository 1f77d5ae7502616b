/*
 * Represents one table entry: a table type code, label and type name, a wait count, and the next
 * order's number and view id. It writes each field to a Parcel behind an integer tag and ends with
 * -1, reads archives by looping over member tags, and also converts to DPObject or Gson JSON. It
 * is the element type of the infos array in the all-table response, whose Parcel, archive and
 * DPObject code call this class's CREATOR, DECODER and toDPObjectArray.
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

public class OQWTvTableInfoResponse implements Parcelable, Decoding {

    public static final DecodingFactory<OQWTvTableInfoResponse> DECODER = new DecodingFactory<OQWTvTableInfoResponse>() {

        @Override
        public OQWTvTableInfoResponse[] createArray(int size) {
            return new OQWTvTableInfoResponse[size];
        }

        @Override
        public OQWTvTableInfoResponse createInstance(int type) {
            // Creates an instance only for its own type code and returns null for every other.
            return type == 33831 ? new OQWTvTableInfoResponse() : null;
        }
    };

    public static final Parcelable.Creator<OQWTvTableInfoResponse> CREATOR = new Parcelable.Creator<OQWTvTableInfoResponse>() {

        @Override
        public OQWTvTableInfoResponse createFromParcel(Parcel source) {
            return new OQWTvTableInfoResponse(source);
        }

        @Override
        public OQWTvTableInfoResponse[] newArray(int size) {
            return new OQWTvTableInfoResponse[size];
        }
    };

    @SerializedName("tableType")
    public int tableType;
    /**
     * 桌位名称
     */
    @SerializedName("tableLable")
    public String tableLable;
    /**
     * 桌位类型
     */
    @SerializedName("tableTypeName")
    public String tableTypeName;
    /**
     * Stays 0 when its tag is absent from the input.
     */
    @SerializedName("waitCount")
    public int waitCount;
    @SerializedName("nextOrderViewId")
    public String nextOrderViewId;
    @SerializedName("nextOrderNo")
    public String nextOrderNo;

    /**
     * Fields are written in the reverse of their declaration order; since each has its own tag the
     * reading order does not matter, but every tag here must match the constructor and decode.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(21404);
        out.writeString(nextOrderNo);
        out.writeInt(36177);
        out.writeString(nextOrderViewId);
        out.writeInt(46332);
        out.writeInt(waitCount);
        out.writeInt(9325);
        out.writeString(tableTypeName);
        out.writeInt(8615);
        out.writeString(tableLable);
        out.writeInt(8529);
        out.writeInt(tableType);
        out.writeInt(-1);
    }

    public OQWTvTableInfoResponse() {
    }

    /**
     * For example, a parcel holding 21404, "A12", -1 sets nextOrderNo to "A12" and leaves the
     * other strings null and both ints 0.
     */
    private OQWTvTableInfoResponse(Parcel in) {
        while (true) {
            int type = in.readInt();
            if (type == -1) {
                break;
            }
            switch (type) {
                case 21404: {
                    nextOrderNo = in.readString();
                    break;
                }
                case 36177: {
                    nextOrderViewId = in.readString();
                    break;
                }
                case 46332: {
                    waitCount = in.readInt();
                    break;
                }
                case 9325: {
                    tableTypeName = in.readString();
                    break;
                }
                case 8615: {
                    tableLable = in.readString();
                    break;
                }
                case 8529: {
                    tableType = in.readInt();
                    break;
                }
            }
        }

    }

    /**
     * Null or empty input returns null; otherwise each entry maps to its DPObject at the same
     * index, with null entries kept as null.
     */
    public static DPObject[] toDPObjectArray(OQWTvTableInfoResponse[] array) {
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
        // DPObject keys are the field names as declared, including tableLable.
        return new DPObject("OQWTvTableInfoResponse").edit().putString("nextOrderNo", nextOrderNo).putString("nextOrderViewId", nextOrderViewId).putInt("waitCount", waitCount).putString("tableTypeName", tableTypeName).putString("tableLable", tableLable).putInt("tableType", tableType).generate();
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
        // Members may arrive in any order; the loop ends when readMemberHash16 returns zero or
        // less.
        while (true) {
            int member = in.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 8529: {
                    tableType = in.readInt();
                    break;
                }
                case 8615: {
                    tableLable = in.readString();
                    break;
                }
                case 9325: {
                    tableTypeName = in.readString();
                    break;
                }
                case 46332: {
                    waitCount = in.readInt();
                    break;
                }
                case 36177: {
                    nextOrderViewId = in.readString();
                    break;
                }
                case 21404: {
                    nextOrderNo = in.readString();
                    break;
                }
                // Unrecognized members are consumed with skipAnyObject so the next member tag is
                // read from the right place.
                default: {
                    in.skipAnyObject();
                    break;
                }
            }
        }
    }
}
