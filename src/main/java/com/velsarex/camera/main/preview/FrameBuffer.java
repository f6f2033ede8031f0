/*
 * Holds a reusable byte array that is reallocated only when the required size changes.
 */
package com.velsarex.camera.main.preview;

/**
 * One swap slot for a copied camera preview frame.
 */
final class FrameBuffer {
    byte[] data;

    /**
     * Keeps the array when it already has the size.
     */
    void allocate(int size) {
        // The first call (null) and any change of size give a fresh array, and its old contents
        // are lost.
        if (data == null || data.length != size) {
            data = new byte[size];
        }
    }
}
