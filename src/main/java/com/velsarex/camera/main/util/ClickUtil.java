/*
 * Turns camera values into screen text: parameter strings become labels, second counts become
 * clock times and zoom ratios get one decimal. All of it uses Locale.US, so digits, the decimal
 * point and capitalisation stay the same in every device language.
 */
package com.velsarex.camera.main.util;

import java.util.Locale;

/**
 * Texts shown on the camera screen.
 */
public final class ClickUtil {

    /**
     * Camera parameter values as labels: "cloudy-daylight" gives "Cloudy daylight".
     */
    public static String getDisplayName(String value) {
        // Null and empty input are returned as they are; any other input has only its first
        // character upper-cased, so "auto" gives "Auto".
        if (value == null || value.length() == 0) {
            return value;
        }
        String text = value.replace('-', ' ').replace('_', ' ');
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725 s gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "1:02:05"; below an hour
            // the minutes stay under 60, so 125 s gives "02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One decimal: 1.5 gives "1.5".
     */
    public static String formatZoom(float ratio) {
        return String.format(Locale.US, "%.1f", ratio);
    }
}
