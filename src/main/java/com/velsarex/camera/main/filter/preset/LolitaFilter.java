/*
 * Preset "Lolita"; PresetFilter loads the lolita.glsl, lolita.idx and lolita.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class LolitaFilter extends PresetFilter {
  public LolitaFilter(Context context) {
    super(context, "Lolita");
  }
}
