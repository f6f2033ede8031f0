/*
 * Two small file helpers: a close that skips null and swallows IOException, and a folder check
 * that creates what is missing.
 */
package com.velsarex.camera.main.e.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        // An existing path succeeds only when it is a directory; otherwise mkdirs also creates any
        // missing parents.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
