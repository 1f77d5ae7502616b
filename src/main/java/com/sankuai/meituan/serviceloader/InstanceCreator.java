/*
 * getInstance returns a kept singleton or builds a new object from the first declared constructor
 * that fits the arguments. matches checks the parameter count, then checks each non-null argument
 * against the boxed parameter type, so an Integer argument fits an int parameter.
 */
package com.sankuai.meituan.serviceloader;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Builds a registered implementation by reflection: a singleton kept in ServiceLoader.singletonMap
 * is handed out as it is (Void.class marks a released one), else a constructor matching the
 * arguments is called. Failures go to ServiceLoader.onError and give null.
 */
class InstanceCreator {

    static Object getInstance(ClassLoader classLoader, String className, Object... args) {
        Map<String, Object> singletons = ServiceLoader.singletonMap;
        // A null map or a missing entry falls through to building a new instance, and nothing
        // built here is stored back into the map.
        Object kept = singletons == null ? null : singletons.get(className);
        if (kept != null && kept != Void.class) {
            return kept;
        }
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            // A null varargs array counts as no arguments, so only a no-arg constructor can match.
            Object[] params = args == null ? new Object[0] : args;
            // The declared constructors include private ones and come in no fixed order, so when
            // several fit, which one runs is not decided here.
            for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                if (matches(constructor.getParameterTypes(), params)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(params);
                }
            }
            ServiceLoader.onError(new NoSuchMethodException(className + ": no constructor for " + params.length + " arguments"));
        } catch (Throwable t) {
            ServiceLoader.onError(t);
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument is accepted for any parameter type.
            if (params[i] != null && !box(types[i]).isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // char is the only primitive left, since void never appears as a parameter type.
        return Character.class;
    }
}
