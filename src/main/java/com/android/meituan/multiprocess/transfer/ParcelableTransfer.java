/*
 * Delegates to the Parcel's own Parcelable support. Reading uses this class's ClassLoader, so the
 * Parcelable's class must be loadable through it.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableTransfer implements IBaseTransfer {

    public boolean canTransfer(Object object) {
        return object instanceof Parcelable;
    }

    public void writeToParcel(Object object, Parcel parcel) {
        parcel.writeParcelable((Parcelable) object, 0);
    }

    public Object readFromParcel(Parcel parcel) {
        return parcel.readParcelable(getClass().getClassLoader());
    }
}
