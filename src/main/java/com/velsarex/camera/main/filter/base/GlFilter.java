/*
 * Renders one texture in a single pass through a given fragment shader and a fixed vertex shader.
 * onInit creates the program, onDraw calls clear() to select it and bind vertex data before
 * drawing, and onDestroy deletes it.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.glessential.shader.ShaderProgram;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * Single-pass filter: renders the input texture through the given fragment shader
 * onto a full-viewport triangle strip using the simple base vertex shader.
 */
public class GlFilter extends GLFilter {
    /**
     * Built in the constructor, but create() is not called on it until onInit.
     */
    protected ShaderProgram program;

    public GlFilter(Context context, String fragmentShader) {
        program = new ShaderProgram(context, "filter/vsh/base/simple.glsl", fragmentShader);
    }

    @Override
    public void onInit() {
        program.create();
    }

    @Override
    public void clear() {
        super.clear();
        // use() comes first, so values that subclasses set after clear() go to this program.
        program.use();
        buffer.bindPosition(program.positionLocation);
        buffer.bindTextureCoord(program.textureCoordLocation);
    }

    @Override
    public void onDestroy() {
        GLES20.glDeleteProgram(program.programId);
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        // Four vertices drawn as a strip form two triangles, making one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
