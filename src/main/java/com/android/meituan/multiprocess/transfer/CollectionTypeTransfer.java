/*
 * Writes a collection as its class name, its size and then each element, with every element
 * preceded by the name of the transfer that wrote it. writeElement picks that transfer through
 * ObjectTypeTransfer, using NullTypeTransfer for a null element. readFromParcel rebuilds the
 * collection and hands each stored name back to ObjectTypeTransfer to read the element that
 * follows. MapTypeTransfer shares writeElement and newInstance and lays out maps the same way.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import com.android.meituan.multiprocess.exception.TypeTransferExecption;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A collection: its class, its size, then each element as (transfer name, value). It is read back
 * into a new instance of the same class, or an ArrayList when that class can't be built.
 */
public class CollectionTypeTransfer implements IBaseTransfer {

    @Override
    public boolean canTransfer(Object object) {
        return object instanceof Collection;
    }

    @Override
    public void writeToParcel(Object object, Parcel parcel) {
        Collection<?> collection = (Collection<?>) object;
        parcel.writeString(collection.getClass().getName());
        parcel.writeInt(collection.size());
        for (Object o : collection) {
            writeElement(o, parcel);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object readFromParcel(Parcel parcel) {
        // Reads must follow the write order exactly: class name, size, then one name-and-value
        // pair per element; a misread size shifts every later read.
        Collection<Object> collection = (Collection<Object>) newInstance(parcel.readString(), ArrayList.class);
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            collection.add(ObjectTypeTransfer.readFromParcel(parcel.readString(), parcel));
        }
        return collection;
    }

    static void writeElement(Object o, Parcel parcel) {
        IBaseTransfer transfer = o == null ? ObjectTypeTransfer.getTypeTransfer(NullTypeTransfer.class)
                : ObjectTypeTransfer.getTypeTransfer(o);
        if (transfer == null) {
            // One element that no transfer accepts fails the whole write, and the message names
            // that element's type.
            throw new IllegalArgumentException(TypeTransferExecption.getDescription(o.getClass().getName()));
        }
        parcel.writeString(transfer.getClass().getName());
        transfer.writeToParcel(o, parcel);
    }

    static Object newInstance(String className, Class<?> fallback) {
        try {
            // A class that can't be loaded, or has no accessible no-arg constructor (a private
            // nested list class, for example), falls back to the given default; if that fails too,
            // a RuntimeException is thrown.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            try {
                return fallback.newInstance();
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        }
    }
}
