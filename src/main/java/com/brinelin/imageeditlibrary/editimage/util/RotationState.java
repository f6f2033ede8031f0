package com.brinelin.imageeditlibrary.editimage.util;

/**
 * Holds the shared image rotation state.
 */
public final class RotationState {

    /**
     * -1 means no earlier rotation has been recorded. These fields are static, so every caller
     * shares them.
     */
    public static int previousRotation = -1;
    public static int rotation;

    /**
     * @return true if the current rotation is a 90/270 degree (landscape) rotation.
     */
    public static boolean isQuarterTurn() {
        // Expects non-negative degrees. Java's % keeps the sign, so -90 gives false.
        return rotation % 180 == 90;
    }

    /**
     * @return true if the dimensions need to be swapped after rotation
     */
    public static boolean isSideways() {
        // 90 or 270 degrees apart means width and height trade places, for example 0 to 270.
        return previousRotation != -1 && (Math.abs(rotation - previousRotation) == 90 || Math.abs(rotation - previousRotation) == 270);
    }

    public static void reset() {
        rotation = 0;
        previousRotation = -1;
    }
}
