/*
 * Applies the nashville shader with one asset image loaded into slot 0 at init, and passes
 * strength 1 each time clear() runs.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class NashvilleFilter extends MultiTextureFilter {
    public NashvilleFilter(Context context) {
        super(context, "filter/fsh/insta/nashville.glsl");
        textureCount = 2;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/nashvillemap.png");
    }

    @Override
    public final void clear() {
        super.clear();
        // Fixed at 1, and nothing in this class changes it.
        setFloat(program.programId, "strength", 1f);
    }
}
