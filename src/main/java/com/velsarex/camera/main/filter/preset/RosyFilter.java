/*
 * Preset "Rosy"; PresetFilter loads the rosy.glsl, rosy.idx and rosy.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class RosyFilter extends PresetFilter {
  public RosyFilter(Context context) {
    super(context, "Rosy");
  }
}
