/*
 * Serializes Object[] arrays into a Parcel one element at a time. Each element gets its transfer
 * from ObjectTypeTransfer, and that transfer's class name is written before its payload so
 * readFromParcel can find the same transfer by name. The layout is the component type name, the
 * length, then one name-plus-payload pair per element.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import com.android.meituan.multiprocess.IPCLog;
import com.android.meituan.multiprocess.exception.TypeTransferExecption;

import java.lang.reflect.Array;

public class ArrayTypeTransfer implements IBaseTransfer {

    public boolean canTransfer(Object object) {
        if (null == object) {
            return false;
        }
        // Only reference arrays match, because primitive arrays such as int[] are not Object[].
        return object instanceof Object[];
    }

    public void writeToParcel(Object object, Parcel parcel) {
        Object[] ojs = (Object[]) object;
        parcel.writeString(ojs.getClass().getComponentType().getName());
        parcel.writeInt(ojs.length);
        for (Object o : ojs) {
            IBaseTransfer transfer;
            if (o == null) {
                transfer = ObjectTypeTransfer.getTypeTransfer(NullTypeTransfer.class);
            } else {
                transfer = ObjectTypeTransfer.getTypeTransfer(o);
            }
            if (transfer == null) {
                IPCLog.log("writeToParcel, transfer(%s) not found" + o.getClass().getName());
                throw new IllegalArgumentException(TypeTransferExecption.getDescription(o.getClass().getName()));
            }
            parcel.writeString(transfer.getClass().getName());
            transfer.writeToParcel(o, parcel);
        }
    }

    public Object readFromParcel(Parcel parcel) {
        Class<?> componentType = null;
        try {
            componentType = Class.forName(parcel.readString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        int length = parcel.readInt();

        // Creating the array with the written component type keeps its runtime type, so callers
        // can cast the result. For example, Class[]{int.class} comes back as Class[] rather than
        // Object[].
        Object[] ojs = (Object[]) Array.newInstance(componentType, length);
        for (int i = 0; i < length; i++) {
            ojs[i] = ObjectTypeTransfer.readFromParcel(parcel.readString(), parcel);
        }
        return ojs;
    }
}
