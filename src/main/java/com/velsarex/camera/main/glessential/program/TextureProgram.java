/*
 * Holds one shader program. The constructor only stores the fragment source; init compiles, links
 * and looks up the handles, so init must run with a current GL context before use. Subclasses
 * supply their own fragment shader through the package-private constructor.
 */
package com.velsarex.camera.main.glessential.program;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.util.ShaderUtil;

/**
 * Draws a 2D texture on the quad, its coordinates transformed by uMatrix.
 */
public class TextureProgram {
    /**
     * Positions pass through unchanged; only the texture coordinates go through uMatrix, so a
     * SurfaceTexture transform can flip or crop the sampled area.
     */
    static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    private final String fragmentShader;
    public int programId;
    public int positionHandle;
    public int texCoordHandle;
    public int matrixHandle;
    public int textureHandle;

    public TextureProgram(Context context) {
        this(FRAGMENT_SHADER);
    }

    TextureProgram(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        programId = ShaderUtil.linkProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        // GL returns -1 for a name the linked program does not use.
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        matrixHandle = GLES20.glGetUniformLocation(programId, "uMatrix");
        textureHandle = GLES20.glGetUniformLocation(programId, "sTexture");
    }

    public final void use() {
        GLES20.glUseProgram(programId);
    }
}
