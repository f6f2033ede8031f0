/*
 * Renders the vignette shader from assets, passing the current strength as a uniform on every
 * draw.
 */
package com.velsarex.camera.main.filter.effect.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * Darkens the edges; strength runs from 0.1 to 1.
 */
public final class VignetteFilter extends GlFilter {
    public float strength = 0.6f;

    public VignetteFilter(Context context) {
        super(context, "filter/fsh/adjust/vignette.glsl");
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        // strength is a public field read on every frame, so a change shows on the next draw
        // without rebuilding the filter.
        setFloat(program.programId, "strength", strength);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
