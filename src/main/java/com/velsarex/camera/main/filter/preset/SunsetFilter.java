/*
 * Preset "Sunset"; PresetFilter loads the sunset.glsl, sunset.idx and sunset.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class SunsetFilter extends PresetFilter {
  public SunsetFilter(Context context) {
    super(context, "Sunset");
  }
}
