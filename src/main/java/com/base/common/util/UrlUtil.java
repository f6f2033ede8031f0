/*
 * Keeps what follows the last slash. A url without a slash comes back whole, and one ending in a
 * slash gives an empty string.
 */
package com.base.common.util;

public final class UrlUtil {

    /** The last path segment of url: "http://host/a/b.zip" gives "b.zip". */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
