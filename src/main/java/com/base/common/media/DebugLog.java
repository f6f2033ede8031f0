/*
 * Five empty static methods with no parameters; calling any of them does nothing.
 */
package com.base.common.media;

/** Debug logging points of the app; they log nothing. */
public final class DebugLog {

    public static void log() {
    }

    public static void d() {
    }

    public static void print() {
    }

    public static void trace() {
    }

    public static void clear() {
    }
}
