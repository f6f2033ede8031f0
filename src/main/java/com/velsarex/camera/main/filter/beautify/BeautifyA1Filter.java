/*
 * Draws the camera texture through the beautify_a1 shader with a two-pixel sampling offset on each
 * axis, rescaled to the viewport on every frame.
 */
package com.velsarex.camera.main.filter.beautify;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

public final class BeautifyA1Filter extends GlFilter {
    private float offsetY = 2f;
    private float offsetX = 2f;

    public BeautifyA1Filter(Context context) {
        super(context, "filter/fsh/beautify/beautify_a1.glsl");
    }

    @Override
    public final void onDraw(int cameraTexture) {
        clear();
        // Pixel offset as a fraction of the viewport: width 1080 gives 2f / 1080 ≈ 0.00185, and
        // width 0 gives Infinity rather than an exception.
        setFloat(program.programId, "texelWidthOffset", offsetX / viewportWidth);
        setFloat(program.programId, "texelHeightOffset", offsetY / viewportHeight);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
