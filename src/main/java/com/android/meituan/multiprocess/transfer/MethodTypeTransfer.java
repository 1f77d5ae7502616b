/*
 * Sends a reflected Method as its declaring class name, method name and parameter types, and looks
 * it up again with getDeclaredMethod on read. The parameter Class[] is written like an array
 * element: first the chosen transfer's class name, then its payload. readFromParcel resolves the
 * transfer by that name and casts the result back to Class[].
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import com.android.meituan.multiprocess.IPCLog;
import com.android.meituan.multiprocess.exception.TypeTransferExecption;

import java.lang.reflect.Method;

public class MethodTypeTransfer implements IBaseTransfer {


    @Override
    public boolean canTransfer(Object object) {
        if (object instanceof Method) {
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        // Only "null" is written, and readFromParcel returns null when it sees that. canTransfer
        // rejects null, so this path needs a direct call.
        if (object == null) {
            parcel.writeString("null");
            return;
        }
        Method method = (Method) object;
        parcel.writeString(method.getDeclaringClass().getName());
        parcel.writeString(method.getName());
        Class[] paramsClass = method.getParameterTypes();
        IBaseTransfer transfer = ObjectTypeTransfer.getTypeTransfer(paramsClass);
        if (transfer == null) {
            IPCLog.log("writeToParcel, transfer(%s) not found" + paramsClass.toString());
            throw new IllegalArgumentException(TypeTransferExecption.getDescription(paramsClass.toString()));
        }
        parcel.writeString(transfer.getClass().getName());
        ObjectTypeTransfer.writeToParcel(paramsClass, parcel);
    }

    @Override
    public Object readFromParcel(Parcel parcel) {
        try {
            String clzName = parcel.readString();
            if ("null".equals(clzName)) {
                return null;
            } else {
                Class clz = Class.forName(clzName);
                return clz.getDeclaredMethod(parcel.readString(), (Class[]) ObjectTypeTransfer.readFromParcel(parcel.readString(), parcel));
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
