// Stand-in for the photo filter library's native image processor (not served): the filters run in
// Java on the bitmap's pixels, so they are always available.
package com.filter.photofilters.imageprocessors;

public final class NativeImageProcessor {

    /** Whether the filters can run. */
    public static boolean isLoaded() {
        return true;
    }
}
