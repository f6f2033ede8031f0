/*
 * Gives test classes in other packages the editor steps of EditorTestSupport, which is
 * package-private: each public method forwards to it, and open always writes a 1600 by 800 photo
 * with normal orientation under the given cache file name.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.support.media.ExifInterface;

import java.util.concurrent.Callable;

/**
 * The editor test steps for tests in other packages.
 */
public final class EditorAccess {

    public static EditImageActivity open(String name) throws Exception {
        return EditorTestSupport.open(EditorTestSupport.photo(name, 1600, 800, ExifInterface.ORIENTATION_NORMAL));
    }

    public static void click(Activity activity, int id) {
        EditorTestSupport.click(activity, id);
    }

    public static void settle() {
        EditorTestSupport.settle();
    }

    public static void waitFor(Callable<Boolean> condition) {
        EditorTestSupport.waitFor(condition);
    }

    private EditorAccess() {
    }
}
