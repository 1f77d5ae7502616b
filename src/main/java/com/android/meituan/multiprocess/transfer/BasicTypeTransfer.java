/*
 * Carries strings and boxed primitives across processes: canTransfer accepts them, and
 * writeToParcel and readFromParcel move each one as a single Parcel value at the same position.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

/**
 * Strings and boxed primitives, written as Parcel values.
 */
public class BasicTypeTransfer implements IBaseTransfer {

    @Override
    public boolean canTransfer(Object object) {
        return object instanceof String || object instanceof Number || object instanceof Boolean
                || object instanceof Character;
    }

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        // writeValue records the value's own type, so readFromParcel gets back a String, Integer,
        // Boolean and so on without being told which.
        parcel.writeValue(object);
    }

    @Override
    public Object readFromParcel(Parcel parcel) {
        return parcel.readValue(getClass().getClassLoader());
    }
}
