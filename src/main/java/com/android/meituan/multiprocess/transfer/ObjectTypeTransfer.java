/*
 * Holds the registry of type transfers, keyed by each transfer's class name, and routes values to
 * them. Writers pick a transfer by asking each one's canTransfer. Readers look it up by the class
 * name written before the payload, so both processes must register the same transfers under the
 * same names. Extra transfers can be added through addTypeTransfer.
 */
package com.android.meituan.multiprocess.transfer;

import android.os.Parcel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectTypeTransfer {
    private static final Map<String, IBaseTransfer> sTransferMap = new ConcurrentHashMap<>();

    static {
        sTransferMap.put(BasicTypeTransfer.class.getName(), new BasicTypeTransfer());
        sTransferMap.put(CollectionTypeTransfer.class.getName(), new CollectionTypeTransfer());
        sTransferMap.put(MapTypeTransfer.class.getName(), new MapTypeTransfer());
        sTransferMap.put(ParcelableTransfer.class.getName(), new ParcelableTransfer());
        sTransferMap.put(ArrayTypeTransfer.class.getName(), new ArrayTypeTransfer());
        sTransferMap.put(ClassTypeTransfer.class.getName(), new ClassTypeTransfer());
        sTransferMap.put(NullTypeTransfer.class.getName(), new NullTypeTransfer());
        sTransferMap.put(JSONObjectTypeTransfer.class.getName(), new JSONObjectTypeTransfer());
        sTransferMap.put(MethodTypeTransfer.class.getName(), new MethodTypeTransfer());
        sTransferMap.put(ThrowableTypeTransfer.class.getName(), new ThrowableTypeTransfer());
    }

    public static IBaseTransfer getTypeTransfer(String name) {
        return sTransferMap.get(name);
    }

    public static IBaseTransfer getTypeTransfer(Class<?> clz) {
        return sTransferMap.get(clz.getName());
    }

    /**
     * Returns the first transfer, in the map's iteration order, whose canTransfer accepts obj, or
     * null if none does. ConcurrentHashMap does not keep insertion order, so when two transfers
     * accept the same object, registration order does not decide which one is used.
     */
    public static IBaseTransfer getTypeTransfer(Object obj) {
        Set<Map.Entry<String, IBaseTransfer>> set = sTransferMap.entrySet();
        for (Map.Entry entry : set) {
            if (null != entry && null != entry.getValue()) {
                if (((IBaseTransfer) entry.getValue()).canTransfer(obj)) {
                    return (IBaseTransfer) entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Writes only the payload, so callers must write the transfer's class name first, as
     * MethodTypeTransfer does.
     */
    static void writeToParcel(Object object, Parcel parcel) {
        // 通过各 transfer 的 canTransfer 判定类型, 找不到时不写入
        IBaseTransfer iBaseTransfer = getTypeTransfer(object);
        if (null != iBaseTransfer) {
            iBaseTransfer.writeToParcel(object, parcel);
        }
    }

    public static Object readFromParcel(String clazz, Parcel parcel) {
        IBaseTransfer iBaseTransfer = getTypeTransfer(clazz);
        if (null != iBaseTransfer) {
            return iBaseTransfer.readFromParcel(parcel);
        }
        // An unknown name returns null without reading anything from the parcel.
        return null;
    }

    /**
     * 添加 Type Transfer;
     *
     * @param transfer transfer
     */
    public static void addTypeTransfer(IBaseTransfer transfer) {
        if (null == transfer) {
            return;
        }
        String key = transfer.getClass().getName();
        // The first registration for a class name wins, so a built-in transfer cannot be replaced
        // by another instance of the same class.
        if (!sTransferMap.containsKey(key)) {
            sTransferMap.put(key, transfer);
        }
    }

    /**
     * 添加 Type Transfer;
     *
     * @param transfer transfer
     */
    public static void addTypeTransfer(IBaseTransfer... transfer) {
        if (null == transfer || transfer.length == 0) {
            return;
        }

        for (IBaseTransfer item : transfer) {
            addTypeTransfer(item);
        }
    }
}
