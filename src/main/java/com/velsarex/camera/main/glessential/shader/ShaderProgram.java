/*
 * create must run on a GL thread before use; filters then read programId and the three locations
 * to bind their quad and their input texture.
 */
package com.velsarex.camera.main.glessential.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.util.FileUtils;
import com.velsarex.camera.main.util.ShaderUtil;

import java.io.IOException;

/**
 * A program from vertex and fragment shader sources, given as text or as asset paths read when
 * the program is created. The shaders name the attributes aPosition and aTextureCoord and the
 * input sampler sTexture.
 */
public final class ShaderProgram {
    private final Context context;
    private String vertexShader;
    private String fragmentShader;
    public int programId;
    public int positionLocation;
    public int textureCoordLocation;
    public int inputTextureLocation;

    /**
     * With a context, the two strings are asset paths rather than sources.
     */
    public ShaderProgram(Context context, String vertexShaderAsset, String fragmentShaderAsset) {
        this.context = context;
        this.vertexShader = vertexShaderAsset;
        this.fragmentShader = fragmentShaderAsset;
    }

    public ShaderProgram(String vertexShader, String fragmentShader) {
        this(null, vertexShader, fragmentShader);
    }

    public void create() {
        if (context != null) {
            try {
                // The paths are replaced by the sources, so with a context create can run only
                // once: a second call would open the source text as an asset name.
                vertexShader = FileUtils.readAll(context.getAssets().open(vertexShader));
                fragmentShader = FileUtils.readAll(context.getAssets().open(fragmentShader));
            } catch (IOException e) {
                // A missing shader asset stops create with an unchecked exception before any GL
                // call is made.
                throw new RuntimeException(e);
            }
        }
        programId = ShaderUtil.linkProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }
}
