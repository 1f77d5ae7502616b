/*
 * Sends a Throwable with Java serialization through writeSerializable and rebuilds it with
 * readSerializable, so the objects it references must themselves be serializable.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

public class ThrowableTypeTransfer implements IBaseTransfer {

    @Override
    public boolean canTransfer(Object object) {
        if (object instanceof Throwable) {
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        parcel.writeSerializable((Throwable) object);
    }

    @Override
    public Object readFromParcel(Parcel parcel) {
        return parcel.readSerializable();
    }
}
