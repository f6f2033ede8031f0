/*
 * Preset "Pink"; PresetFilter loads the pink.glsl, pink.idx and pink.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class PinkFilter extends PresetFilter {
  public PinkFilter(Context context) {
    super(context, "Pink");
  }
}
