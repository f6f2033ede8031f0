/*
 * Draws the camera texture through the crayon shader with strength 2 and a one-texel step vector
 * sized to the viewport each frame.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

public final class CrayonFilter extends GlFilter {
    private float strength = 2.0f;

    public CrayonFilter(Context context) {
        super(context, "filter/fsh/insta/crayon.glsl");
    }

    @Override
    public final void onDraw(int cameraTexture) {
        clear();
        setFloat(program.programId, "strength", strength);
        // One pixel per axis in texture units. For example, a 720 x 1280 viewport gives about
        // (0.00139, 0.00078).
        setFloatVec2(program.programId, "singleStepOffset", new float[]{1.0f / viewportWidth, 1.0f / viewportHeight});
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
