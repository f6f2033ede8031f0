/*
 * Preset "Coral"; PresetFilter loads the coral.glsl, coral.idx and coral.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class CoralFilter extends PresetFilter {
  public CoralFilter(Context context) {
    super(context, "Coral");
  }
}
