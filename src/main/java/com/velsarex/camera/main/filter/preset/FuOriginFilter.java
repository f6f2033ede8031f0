/*
 * Preset "FUOrigin"; PresetFilter lowercases it, loading the fuorigin.glsl, .idx and .dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class FuOriginFilter extends PresetFilter {
  public FuOriginFilter(Context context) {
    super(context, "FUOrigin");
  }
}
