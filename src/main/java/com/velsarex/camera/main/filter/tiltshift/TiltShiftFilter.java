/*
 * Tilt-shift pass with a round focus area. setCenter and blurRadius only store values, and onDraw
 * sends them to the shader each frame together with the viewport's shape and texel size.
 */
package com.velsarex.camera.main.filter.tiltshift;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * Blurs everything outside a sharp circle. Centre and radius are fractions of the view, the
 * radius of its width, with y running upward.
 */
public final class TiltShiftFilter extends GlFilter {
    private final float[] center = {0.5f, 0.5f};
    public float blurRadius = 0.4f;

    public TiltShiftFilter(Context context) {
        super(context, "filter/fsh/tiltshift/round_tilt_shift.glsl");
    }

    public void setCenter(float x, float y) {
        center[0] = x;
        center[1] = y;
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        setFloatVec2(program.programId, "center", center);
        setFloat(program.programId, "radius", blurRadius);
        // Height over width, e.g. 1920/1080 ≈ 1.78 for a portrait viewport, since the radius is
        // measured against the width.
        setFloat(program.programId, "aspectRatio", viewportHeight / (float) viewportWidth);
        // Size of one texel in texture coordinates, recomputed on each draw so a resized viewport
        // is picked up.
        setFloatVec2(program.programId, "singleStepOffset", new float[]{1.0f / viewportWidth, 1.0f / viewportHeight});
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
