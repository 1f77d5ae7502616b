/*
 * Carries a playback error across Parcel boundaries as an int type code plus a text description.
 */
package com.dianping.horaitv.utils.callplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PlayErrorInfo implements Parcelable {

    /**
     * Codes for errorType: permission, initialization, parameter and playback failures. The
     * constructor accepts any int without checking it against these.
     */
    public static final int TYPE_PERMISSION_ERROR = 0;
    public static final int TYPE_INIT_ERROR = 1;
    public static final int TYPE_PARAM_ERROR = 2;
    public static final int TYPE_PLAY_ERROR = 3;

    private int errorType;
    private String errorInfo;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }


    public PlayErrorInfo(int errorType, String errorInfo){

        this.errorType = errorType;
        this.errorInfo = errorInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, int then string, must match the read order in the Parcel constructor.
        // errorInfo may be null, since writeString accepts null.
        dest.writeInt(this.errorType);
        dest.writeString(this.errorInfo);
    }

    protected PlayErrorInfo(Parcel in) {
        this.errorType = in.readInt();
        this.errorInfo = in.readString();
    }

    public static final Parcelable.Creator<PlayErrorInfo> CREATOR = new Parcelable.Creator<PlayErrorInfo>() {
        @Override
        public PlayErrorInfo createFromParcel(Parcel source) {
            return new PlayErrorInfo(source);
        }

        @Override
        public PlayErrorInfo[] newArray(int size) {
            return new PlayErrorInfo[size];
        }
    };
}
