/*
 * Tilt-shift pass with a horizontal focus band. setFocusPoint and focusWidth only store values,
 * and onDraw hands them to the shader on the next frame together with the texel size.
 */
package com.velsarex.camera.main.filter.tiltshift;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * Blurs everything outside a sharp horizontal band. The focus point and the band's width (its
 * height on screen) are fractions of the view, with y running upward.
 */
public final class LineTiltShiftFilter extends GlFilter {
    /**
     * setFocusPoint changes this array in place, so each draw uploads the latest values.
     */
    private final float[] focusPoint = {0.5f, 0.5f};
    public float focusWidth = 0.4f;

    public LineTiltShiftFilter(Context context) {
        super(context, "filter/fsh/tiltshift/line_tilt_shift.glsl");
    }

    public void setFocusPoint(float x, float y) {
        focusPoint[0] = x;
        focusPoint[1] = y;
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        setFloatVec2(program.programId, "center", focusPoint);
        setFloat(program.programId, "bandWidth", focusWidth);
        // One texel step in texture coordinates: a 1080×1920 viewport gives about 0.000926 by
        // 0.000521.
        setFloatVec2(program.programId, "singleStepOffset", new float[]{1.0f / viewportWidth, 1.0f / viewportHeight});
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
