/*
 * Preset "Beach"; PresetFilter loads the beach.glsl, beach.idx and beach.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class BeachFilter extends PresetFilter {
  public BeachFilter(Context context) {
    super(context, "Beach");
  }
}
