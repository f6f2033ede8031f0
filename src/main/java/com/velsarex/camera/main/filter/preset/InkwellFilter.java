/*
 * Preset "Inkwell"; PresetFilter loads the inkwell.glsl, inkwell.idx and inkwell.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class InkwellFilter extends PresetFilter {
  public InkwellFilter(Context context) {
    super(context, "Inkwell");
  }
}
