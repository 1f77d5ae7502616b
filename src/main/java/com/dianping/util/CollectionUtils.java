/*
 * Null-safe emptiness checks: a null collection or array, and one with zero elements, both count
 * as empty.
 */
package com.dianping.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNonEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNonEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
