/*
 * Reports how many bytes are available on the file system that holds a given path, read through
 * StatFs.
 */
package com.base.common.media;

import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Field;

public final class StorageUtils {
    /**
     * Multiplies the available block count by the block size, so 1000 blocks of 4096 bytes give
     * 4096000. Any reflection failure, such as a missing field, yields 0. StatFs is constructed
     * outside the try, so an invalid path throws to the caller.
     */
    public static long getAvailableBytes(File file) {
        long availableBytes;
        StatFs statFs = new StatFs(file.getPath());
        try {
            // Reads free block count and block size from StatFs's hidden stat struct
            Field declaredField = StatFs.class.getDeclaredField("mStat");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(statFs);
            Field declaredField2 = obj.getClass().getDeclaredField("f_bavail");
            Field declaredField3 = obj.getClass().getDeclaredField("f_bsize");
            availableBytes = (long) (declaredField2.getLong(obj) * declaredField3.getLong(obj));
        } catch (Exception ignored) {
            availableBytes = 0;
        }
        return availableBytes;
    }
}
