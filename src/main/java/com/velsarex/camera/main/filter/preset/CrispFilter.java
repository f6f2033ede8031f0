/*
 * Preset "Crisp"; PresetFilter loads the crisp.glsl, crisp.idx and crisp.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class CrispFilter extends PresetFilter {
  public CrispFilter(Context context) {
    super(context, "Crisp");
  }
}
