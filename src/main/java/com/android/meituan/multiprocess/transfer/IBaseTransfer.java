package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

/**
 * Writes one kind of value into a Parcel and reads it back on the other side of the process line.
 */
public interface IBaseTransfer {
    boolean canTransfer(Object object);

    void writeToParcel(Object object, Parcel parcel);

    Object readFromParcel(Parcel parcel);
}
