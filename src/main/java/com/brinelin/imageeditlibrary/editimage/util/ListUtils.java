package com.brinelin.imageeditlibrary.editimage.util;

import java.util.List;

/**
 * Utility methods for collection operations.
 */
public final class ListUtils {

    /**
     * Check if a list is null or empty.
     */
    public static boolean isEmpty(List<?> list) {
        // A null list counts as empty, so callers can skip the null check.
        if (list == null) {
            return true;
        }
        return list.size() == 0;
    }
}
