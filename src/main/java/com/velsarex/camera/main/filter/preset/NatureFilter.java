/*
 * Preset "Nature"; PresetFilter loads the nature.glsl, nature.idx and nature.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class NatureFilter extends PresetFilter {
  public NatureFilter(Context context) {
    super(context, "Nature");
  }
}
