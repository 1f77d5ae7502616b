/*
 * Reflection helpers: one builds an object from a class name through its no-argument constructor,
 * and the other walks up a class hierarchy to find the first type argument of the nearest
 * parameterized superclass.
 */
package com.android.meituan.multiprocess;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class IPCUtils {

    static <T> T getInstance(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            Class<?> transferClass = Class.forName(className);
            // The declared constructor is made accessible, so a private no-argument constructor
            // also works; any reflection failure is printed and falls through to return null, so
            // callers must check for null.
            Constructor<?> constructor = transferClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 返回泛型Class类型
     *
     * @param cls 目标对象
     * @return 泛型Class类型
     */
    public static Class<?> getActualTypeArgument(Class<?> cls) {
        if (cls == null || cls.equals(Object.class)) {
            return null;
        }
        Type superTypeOfClass = cls.getGenericSuperclass();
        if (!(superTypeOfClass instanceof ParameterizedType)) {
            // Recursion climbs superclasses only, never interfaces, until one is parameterized,
            // returning null at Object; for example, C extends B and B extends A<String> gives
            // String.
            return getActualTypeArgument(cls.getSuperclass());
        }
        return (Class<?>) ((ParameterizedType) superTypeOfClass).getActualTypeArguments()[0];
    }
}
