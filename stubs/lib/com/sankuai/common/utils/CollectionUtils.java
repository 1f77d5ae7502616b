// Stand-in for the maker's common utils com.sankuai.common.utils.CollectionUtils (not served).
package com.sankuai.common.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
