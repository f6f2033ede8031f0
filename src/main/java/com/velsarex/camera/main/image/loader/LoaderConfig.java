/*
 * Global mutable loader settings, defaulting to enabled, not paused and no cache directory.
 */
package com.velsarex.camera.main.image.loader;

public final class LoaderConfig {
    public static boolean enabled = true;
    public static boolean paused = false;

    public static String cacheDirectory = null;
}
