/*
 * Wraps an arbitrary object so it can cross process boundaries as a Parcelable. Writing puts a
 * presence flag, then the class name of the transfer chosen for the object, then the object's data
 * as that transfer writes it. Reading consumes the same fields in the same order and lets
 * ObjectTypeTransfer rebuild the object from the transfer name, so the write and read steps must
 * stay in step.
 */
package com.android.meituan.multiprocess;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.meituan.multiprocess.exception.TypeTransferExecption;
import com.android.meituan.multiprocess.transfer.IBaseTransfer;
import com.android.meituan.multiprocess.transfer.ObjectTypeTransfer;

public class WrapperParcelable implements Parcelable {

    Object target;

    private static final int NO_DATA = 0;       //target为空

    private static final int HAS_DATA = 1;      //target不为空

    public static final Creator<WrapperParcelable> CREATOR = new Creator<WrapperParcelable>() {
        @Override
        public WrapperParcelable createFromParcel(Parcel in) {
            WrapperParcelable parcelable = new WrapperParcelable();
            parcelable.readFromParcel(in);
            return parcelable;
        }

        @Override
        public WrapperParcelable[] newArray(int size) {
            return new WrapperParcelable[size];
        }
    };

    private WrapperParcelable() {
    }

    WrapperParcelable(Object target) {
        this.target = target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (target != null) {
            IBaseTransfer baseTransfer = ObjectTypeTransfer.getTypeTransfer(target);
            if (baseTransfer == null) {
                // An object with no matching transfer cannot be written, so writing fails at once
                // instead of sending partial data.
                throw new IllegalArgumentException(TypeTransferExecption.getDescription(target.getClass().getName()));
            }
            dest.writeInt(HAS_DATA);
            dest.writeString(baseTransfer.getClass().getName());
            baseTransfer.writeToParcel(target, dest);
        } else {
            dest.writeInt(NO_DATA);
        }
    }

    void readFromParcel(Parcel in) {
        int flag = in.readInt();
        // With NO_DATA nothing more is read and target stays null.
        if (flag == HAS_DATA) {
            target = ObjectTypeTransfer.readFromParcel(in.readString(), in);
        }
    }

    public Object getTarget() {
        return target;
    }
}
