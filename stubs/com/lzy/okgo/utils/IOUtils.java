// Stand-in for OkGo's IO helpers (OkGo is not served).
package com.lzy.okgo.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtils {
    /** Replaces any file at this path with a new empty one. */
    public static boolean createNewFile(File file) throws IOException {
        if (file.exists() && !file.delete()) return false;
        return file.createNewFile();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
