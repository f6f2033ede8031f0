/*
 * Applies the kevin shader with a single asset image loaded at init. It keeps the inherited
 * clear(), so no strength value is passed here.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class KevinFilter extends MultiTextureFilter {
    public KevinFilter(Context context) {
        super(context, "filter/fsh/insta/kevin.glsl");
        textureCount = 1;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/kevinmap.png");
    }
}
