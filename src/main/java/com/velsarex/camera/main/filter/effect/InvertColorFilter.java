/*
 * Runs the fragment shader asset filter/fsh/imgproc/invert_color.glsl through the GlFilter base.
 */
package com.velsarex.camera.main.filter.effect;

import android.content.Context;

import com.velsarex.camera.main.filter.base.GlFilter;

public final class InvertColorFilter extends GlFilter {
    public InvertColorFilter(Context context) {
        super(context, "filter/fsh/imgproc/invert_color.glsl");
    }
}
