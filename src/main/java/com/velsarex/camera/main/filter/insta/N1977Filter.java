/*
 * Applies the n1977 shader with a map and a blowout image loaded at init, and passes strength 1 on
 * every clear().
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class N1977Filter extends MultiTextureFilter {
    public N1977Filter(Context context) {
        super(context, "filter/fsh/insta/n1977.glsl");
        // Two slots, filled by the two loads in onInit.
        textureCount = 2;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/n1977map.png");
        textures[1].load(context, "filter/textures/inst/n1977blowout.png");
    }

    @Override
    public final void clear() {
        super.clear();
        setFloat(program.programId, "strength", 1f);
    }
}
