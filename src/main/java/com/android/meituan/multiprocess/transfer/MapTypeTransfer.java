package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * A map: its class, its size, then each key and value as (transfer name, value). It is read back
 * into a new instance of the same class, or a HashMap when that class can't be built.
 */
public class MapTypeTransfer implements IBaseTransfer {

    @Override
    public boolean canTransfer(Object object) {
        return object instanceof Map;
    }

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        Map<?, ?> map = (Map<?, ?>) object;
        parcel.writeString(map.getClass().getName());
        parcel.writeInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            CollectionTypeTransfer.writeElement(entry.getKey(), parcel);
            CollectionTypeTransfer.writeElement(entry.getValue(), parcel);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object readFromParcel(Parcel parcel) {
        Map<Object, Object> map = (Map<Object, Object>) CollectionTypeTransfer.newInstance(parcel.readString(), HashMap.class);
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            Object key = ObjectTypeTransfer.readFromParcel(parcel.readString(), parcel);
            map.put(key, ObjectTypeTransfer.readFromParcel(parcel.readString(), parcel));
        }
        return map;
    }
}
