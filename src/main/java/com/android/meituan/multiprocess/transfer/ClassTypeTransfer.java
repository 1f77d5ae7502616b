/*
 * Carries a Class reference across a Parcel as a category code plus a class name, and rebuilds it
 * by name in the reading process. Primitive types need their own category because Class.forName
 * cannot resolve names such as "int", so readFromParcel matches them against the NAME_ constants
 * instead.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

public class ClassTypeTransfer implements IBaseTransfer {
    private static final String NAME_BOOLEAN = boolean.class.getName();
    private static final String NAME_CHARACTER = char.class.getName();
    private static final String NAME_BYTE = byte.class.getName();
    private static final String NAME_SHORT = short.class.getName();
    private static final String NAME_INTEGER = int.class.getName();
    private static final String NAME_LONG = long.class.getName();
    private static final String NAME_FLOAT = float.class.getName();
    private static final String NAME_DOUBLE = double.class.getName();
    private static final String NAME_VOID = void.class.getName();

    /**
     * Category codes are written ahead of the name, and both sides of the Parcel must use the same
     * values.
     */
    private int CATE_NULL = -1;
    private int CATE_OBJECT = 0;
    private int CATE_PRIMITIVE = 1;
    private int CATE_ARRAY = 2;

    public boolean canTransfer(Object object) {
        return object instanceof Class;
    }

    public void writeToParcel(Object object, Parcel parcel) {
        Class clazz = (Class) object;
        int category = CATE_OBJECT;
        // canTransfer rejects null, so this branch is reached only when writeToParcel is called
        // directly.
        if (clazz == null) {
            category = CATE_NULL;
        } else if (clazz.isPrimitive()) {
            category = CATE_PRIMITIVE;
        } else if (clazz.isArray()) {
            category = CATE_ARRAY;
        }
        parcel.writeInt(category);
        // A placeholder string is still written for null, so the reader always consumes one int
        // and one string. Array classes use their binary name, e.g. "[Ljava.lang.String;", which
        // Class.forName accepts.
        String className = category == CATE_NULL ? "null" : clazz.getName();
        parcel.writeString(className);
    }

    public Object readFromParcel(Parcel parcel) {
        int category = parcel.readInt();
        String className = parcel.readString();
        if (category == CATE_NULL) {
            return null;
        }
        if (category == CATE_PRIMITIVE) {
            if (NAME_BOOLEAN.equals(className)) {
                return boolean.class;
            }
            if (NAME_CHARACTER.equals(className)) {
                return char.class;
            }
            if (NAME_BYTE.equals(className)) {
                return byte.class;
            }
            if (NAME_SHORT.equals(className)) {
                return short.class;
            }
            if (NAME_INTEGER.equals(className)) {
                return int.class;
            }
            if (NAME_LONG.equals(className)) {
                return long.class;
            }
            if (NAME_FLOAT.equals(className)) {
                return float.class;
            }
            if (NAME_DOUBLE.equals(className)) {
                return double.class;
            }
            if (NAME_VOID.equals(className)) {
                return void.class;
            }
        }
        // Object and array categories land here, and so does a primitive category whose name
        // matched no constant. If the reader cannot load the class, it prints the stack trace and
        // returns null.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
