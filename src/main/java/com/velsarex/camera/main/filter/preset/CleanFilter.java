/*
 * Preset "Clean"; PresetFilter loads the clean.glsl, clean.idx and clean.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class CleanFilter extends PresetFilter {
  public CleanFilter(Context context) {
    super(context, "Clean");
  }
}
