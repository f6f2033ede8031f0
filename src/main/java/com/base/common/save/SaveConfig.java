/*
 * Plain holder that pairs the chosen Resolution with the chosen format string.
 */
package com.base.common.save;

/** The size and the file format (".jpg" or ".png") chosen in a SaveDialog. */
public class SaveConfig {
    public Resolution resolution;
    public String format;

    public SaveConfig(Resolution resolution, String format) {
        this.resolution = resolution;
        this.format = format;
    }
}
