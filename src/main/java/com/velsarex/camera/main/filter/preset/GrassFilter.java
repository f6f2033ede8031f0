/*
 * Preset "Grass"; PresetFilter loads the grass.glsl, grass.idx and grass.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class GrassFilter extends PresetFilter {
  public GrassFilter(Context context) {
    super(context, "Grass");
  }
}
