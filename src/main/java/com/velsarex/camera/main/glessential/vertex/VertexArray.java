/*
 * Supplies the quad's positions and texture coordinates as float buffers and binds them to shader
 * attributes before a four-vertex triangle-strip draw.
 */
package com.velsarex.camera.main.glessential.vertex;

import android.opengl.GLES20;

import com.velsarex.camera.main.util.BufferUtils;

import java.nio.FloatBuffer;

/**
 * The full-screen quad of a filter pass as a triangle strip: top-left, bottom-left, top-right,
 * bottom-right. A filter may replace vertexBuffer with its own positions of 2 or 3 components.
 */
public final class VertexArray {
    public final float[] vertices = {-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f};
    /**
     * Texture t is 1 at the top vertices and 0 at the bottom ones, matching GL's bottom-up texture
     * origin.
     */
    public final float[] textureCoords = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    public FloatBuffer vertexBuffer = BufferUtils.createFloatBuffer(vertices);
    public FloatBuffer textureBuffer = BufferUtils.createFloatBuffer(textureCoords);

    public void bindPosition(int attribute) {
        vertexBuffer.position(0);
        // The number of components per vertex is the buffer size divided by the 4 vertices: 8
        // floats give 2, 12 floats give 3.
        GLES20.glVertexAttribPointer(attribute, vertexBuffer.capacity() / 4, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(attribute);
    }

    public void bindTextureCoord(int attribute) {
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribute);
    }
}
