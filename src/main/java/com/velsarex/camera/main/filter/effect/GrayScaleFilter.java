/*
 * Runs the fragment shader asset filter/fsh/imgproc/gray_scale.glsl through the GlFilter base.
 */
package com.velsarex.camera.main.filter.effect;

import android.content.Context;

import com.velsarex.camera.main.filter.base.GlFilter;

public final class GrayScaleFilter extends GlFilter {
    public GrayScaleFilter(Context context) {
        super(context, "filter/fsh/imgproc/gray_scale.glsl");
    }
}
