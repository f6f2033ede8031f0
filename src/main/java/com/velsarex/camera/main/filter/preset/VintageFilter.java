/*
 * Preset "Vintage"; PresetFilter loads the vintage.glsl, vintage.idx and vintage.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class VintageFilter extends PresetFilter {
  public VintageFilter(Context context) {
    super(context, "Vintage");
  }
}
