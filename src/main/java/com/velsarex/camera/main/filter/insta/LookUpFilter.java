/*
 * Applies the look_up shader with one asset image, fairy_tale.png, loaded into slot 0 at init.
 * clear() is inherited, so no strength is passed.
 */
package com.velsarex.camera.main.filter.insta;

import android.content.Context;

import com.velsarex.camera.main.filter.base.MultiTextureFilter;

public final class LookUpFilter extends MultiTextureFilter {
    public LookUpFilter(Context context) {
        super(context, "filter/fsh/insta/look_up.glsl");
        textureCount = 1;
    }

    @Override
    public final void onInit() {
        super.onInit();
        textures[0].load(context, "filter/textures/inst/fairy_tale.png");
    }
}
