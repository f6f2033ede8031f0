/*
 * Copies float arrays into direct, native-order buffers of the kind GL calls read.
 */
package com.velsarex.camera.main.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferUtils {

    /**
     * A direct buffer in native byte order, as GL reads it, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float, so 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
