/*
 * The base for GL programs that sample one texture onto a four-vertex strip. Subclasses call
 * createProgram() with their shader sources, then call drawTexture() for each draw. destroy()
 * deletes the program, and destroyFramebuffers() deletes whatever framebuffers and framebuffer
 * textures the subclass stored in the two arrays.
 */
package com.velsarex.camera.main.effect.render.program.base;

import android.opengl.GLES20;

import com.velsarex.camera.main.util.ShaderUtil;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a texture over the whole target, with the framebuffers it owns.
 * Attributes position and inputTextureCoordinate, sampler inputImageTexture.
 */
public abstract class EffectProgram {
    protected static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    protected static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    protected int programId;
    protected int[] framebuffers = new int[0];
    protected int[] framebufferTextures = new int[0];

    /**
     * Both shaders must declare the attribute and sampler names that drawTexture() looks up.
     */
    protected void createProgram(String vertexShader, String fragmentShader) {
        programId = ShaderUtil.linkProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
    }

    /**
     * Draws texture over the viewport through vertices and texture coordinates of 2 components.
     */
    protected void drawTexture(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(programId);
        int position = GLES20.glGetAttribLocation(programId, "position");
        int coordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        // Buffers are rewound first, because GL reads from the buffer's current position.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(coordinate);
        // The texture always goes on unit 0, which is where the inputImageTexture sampler is
        // pointed.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 0);
        // Four vertices drawn as a triangle strip must zigzag, for example top-left, bottom-left,
        // top-right, bottom-right, to cover a rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes are disabled after the draw so that a later program with other attribute
        // locations does not read these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    public int getProgram() {
        return programId;
    }

    public void destroy() {
        GLES20.glDeleteProgram(programId);
        // Reset to 0 so that a repeated destroy() passes 0, which glDeleteProgram ignores.
        programId = 0;
    }

    public void destroyFramebuffers() {
        // The empty check, together with replacing both arrays by empty ones after deletion, makes
        // a second call a no-op.
        if (framebuffers.length > 0) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            GLES20.glDeleteTextures(framebufferTextures.length, framebufferTextures, 0);
            framebuffers = new int[0];
            framebufferTextures = new int[0];
        }
    }
}
