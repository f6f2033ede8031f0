/*
 * Single-pass colour filter: every draw reads the public level and sends it as the shader's
 * temperature uniform, so a change shows on the next frame.
 */
package com.velsarex.camera.main.filter.whitebalance;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * Colour temperature: level 0 is neutral, positive values warm the picture, negative ones cool
 * it.
 */
public final class WhiteBalanceFilter extends GlFilter {
    /**
     * No range is enforced here; the default is 0.
     */
    public float level;

    public WhiteBalanceFilter(Context context) {
        super(context, "filter/fsh/whitebalance/white_balance.glsl");
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        setFloat(program.programId, "temperature", level);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
