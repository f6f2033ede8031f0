/*
 * A program filter whose clear step is skipped while the package-visible bypass flag is set, and
 * whose vertex data can be scaled once by applyDimming.
 */
package com.velsarex.camera.main.filter.composite;

import android.content.Context;

import com.velsarex.camera.main.filter.base.BaseProgramFilter;
import com.velsarex.camera.main.glessential.vertex.VertexArray;
import com.velsarex.camera.main.util.BufferUtils;

public final class ToggleFilter extends BaseProgramFilter {
    boolean bypass = false;

    public ToggleFilter(Context context) {
        super(context);
    }

    @Override
    public final void clear() {
        if (!this.bypass) {
            super.clear();
        }
    }

    public final ToggleFilter applyDimming() {
        VertexArray vertexBuffer = this.buffer;
        float[] scaled = new float[vertexBuffer.vertices.length];
        System.arraycopy(vertexBuffer.vertices, 0, scaled, 0, vertexBuffer.vertices.length);
        for (int i = 0; i < scaled.length; i++) {
            scaled[i] = scaled[i] * 0.6f;
        }
        // Only the buffer is rebuilt from the scaled copy, so vertices keeps its unscaled values;
        // e.g. 1.0 becomes 0.6.
        vertexBuffer.vertexBuffer = BufferUtils.createFloatBuffer(scaled);
        return this;
    }
}
