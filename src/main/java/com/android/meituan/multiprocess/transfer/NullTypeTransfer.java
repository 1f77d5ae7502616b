/*
 * Handles null values by writing a "null" placeholder string that readFromParcel consumes and
 * discards, so a null still takes one slot in the Parcel.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

public class NullTypeTransfer implements IBaseTransfer {

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        parcel.writeString("null");
    }

    @Override
    public Object readFromParcel(Parcel parcel) {
        parcel.readString();
        return null;
    }

    @Override
    public boolean canTransfer(Object object) {
        return null == object;
    }
}
