/*
 * Applies the freud shader with one asset image, and on each clear() passes strength 1 plus the
 * viewport's width and height as integers.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class FreudFilter extends MultiTextureFilter {
    public FreudFilter(Context context) {
        super(context, "filter/fsh/insta/freud.glsl");
        textureCount = 1;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/freud_rand.png");
    }

    @Override
    public final void clear() {
        super.clear();
        setFloat(program.programId, "strength", 1f);
        // Sent on every clear(), so a resized viewport is picked up on the next frame.
        setInt(program.programId, "inputImageTextureHeight", viewportHeight);
        setInt(program.programId, "inputImageTextureWidth", viewportWidth);
    }
}
