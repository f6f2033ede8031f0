package com.brinelin.imageeditlibrary.editimage.util;

/**
 * A 3x3 matrix for 2D affine transformations.
 */
public final class Matrix3 {
    private float[] values = new float[9];

    public Matrix3() {
    }

    /**
     * Copies at most source.length values. A longer array throws, and a shorter one leaves the
     * remaining entries at 0.
     */
    public Matrix3(float[] source) {
        this();

        for (int i = 0, len = source.length; i < len; i++) {
            values[i] = source[i];
        }
    }

    /**
     * Get a copy of the matrix values as a float array.
     */
    public final float[] toArray() {
        float[] result = new float[9];
        System.arraycopy(values, 0, result, 0, 9);
        return result;
    }

    /**
     * Create a copy of this matrix.
     */
    private Matrix3 copy() {
        return new Matrix3(toArray());
    }

    /**
     * Compute the inverse of this matrix, assuming it only scales and translates.
     *
     * @return the inverse matrix
     */
    public final Matrix3 inverse() {
        // Uses the row-major layout with scale at 0 and 4 and translation at 2 and 5. Rotation or
        // skew terms are dropped. A zero scale gives Infinity.
        float[] result = copy().toArray();

        result[0] = 1 / values[0];
        result[1] = 0.0f;
        // Example: scale 2 with x translation 10 inverts to scale 0.5 with x translation -5.
        result[2] = values[2] / values[0] * -1.0f;
        result[3] = 0.0f;
        result[4] = 1 / values[4];
        result[5] = values[5] / values[4] * -1.0f;
        result[6] = 0.0f;
        result[7] = 0.0f;
        result[8] = 1.0f;

        return new Matrix3(result);
    }
}
