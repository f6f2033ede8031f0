/*
 * Runs an effect's own fragment shader over the frame. The constructor records the params and
 * loads each material image from the effect folder in list order. createProgram() links the fixed
 * VERTEX_SHADER with params.glsl, and onPrepare() sets the time uniform after the base preparation
 * on every draw.
 */
package com.velsarex.camera.main.effect.render.filter.shader;

import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.BaseFilter;
import com.velsarex.camera.main.util.ShaderUtil;

/**
 * Draws the frame through the effect's own fragment shader, which gets the frame as
 * inputImageTexture, its materials, and the seconds since the effect started as time.
 */
public final class ShaderFilter extends BaseFilter {
    private final ShaderParams params;
    /**
     * Taken at construction, so time counts from when the filter was built, not from its first
     * frame.
     */
    private final long startTime = System.currentTimeMillis();

    public ShaderFilter(String path, ShaderParams params) {
        super(path, null, null);
        this.params = params;
        this.needFace = params.needFace;
        for (String material : params.materials) {
            loadMaterial(path + '/' + material);
        }
    }

    @Override
    public int createProgram() {
        return ShaderUtil.linkProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, params.glsl));
    }

    @Override
    public void onPrepare(int frameBuffer) {
        super.onPrepare(frameBuffer);
        // Converts milliseconds to seconds as a float; 2500 ms gives time = 2.5.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), "time"), (System.currentTimeMillis() - startTime) / 1000f);
    }

    static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
}
