/*
 * Applies the hudson shader with three asset images loaded into slots 0 to 2 at init, passing
 * strength 1 whenever clear() runs.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class HudsonFilter extends MultiTextureFilter {
    public HudsonFilter(Context context) {
        super(context, "filter/fsh/insta/hudson.glsl");
        // Set after the super constructor returns, and it matches the three loads in onInit.
        textureCount = 3;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/hudsonbackground.png");
        textures[1].load(context, "filter/textures/inst/overlaymap.png");
        textures[2].load(context, "filter/textures/inst/hudsonmap.png");
    }

    @Override
    public final void clear() {
        super.clear();
        setFloat(program.programId, "strength", 1f);
    }
}
