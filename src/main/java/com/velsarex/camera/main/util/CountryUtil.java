/*
 * Process-wide country flags: countryCode stays empty and isChina stays false until the camera
 * screen writes them.
 */
package com.velsarex.camera.main.util;

/**
 * The user's country, set once the camera screen has read it.
 */
public final class CountryUtil {
    public static String countryCode = "";
    public static boolean isChina;
}
