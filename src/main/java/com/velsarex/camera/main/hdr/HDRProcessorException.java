/*
 * Checked exception thrown by HDRProcessor.processHDR; its numeric code, one of the constants,
 * tells callers which input check failed.
 */
package com.velsarex.camera.main.hdr;

public final class HDRProcessorException extends Exception {
    /**
     * Fewer than two images: the first one is kept as it is.
     */
    public static final int INVALID_N_IMAGES = 0;
    /**
     * Images of different sizes: nothing can be saved.
     */
    public static final int UNEQUAL_SIZES = 1;
    private final int code;

    HDRProcessorException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
