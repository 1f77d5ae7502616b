/*
 * Carries one IBinder across processes inside a Parcel. writeToParcel stores it as a strong
 * binder, and CREATOR rebuilds an instance through the private constructor and readFromParcel.
 */
package com.android.meituan.multiprocess;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcelable implements Parcelable {
    IBinder iBinder = null;

    private BinderParcelable() {

    }

    public BinderParcelable(IBinder binder) {
        this.iBinder = binder;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both branches write the field's value; a null field becomes a null binder that reads
        // back as null.
        if (iBinder != null) {
            dest.writeStrongBinder(iBinder);
        } else {
            dest.writeStrongBinder(null);
        }
    }

    public IBinder getBinder() {
        return iBinder;
    }

    void readFromParcel(Parcel in) {
        this.iBinder = in.readStrongBinder();
    }

    public static final Creator<BinderParcelable> CREATOR = new Creator<BinderParcelable>() {
        @Override
        public BinderParcelable createFromParcel(Parcel in) {
            // readFromParcel reads the binder back in the same order writeToParcel wrote it.
            BinderParcelable parcelable = new BinderParcelable();
            parcelable.readFromParcel(in);
            return parcelable;
        }

        @Override
        public BinderParcelable[] newArray(int size) {
            return new BinderParcelable[size];
        }

    };
}
