/*
 * Preset "Rococo"; PresetFilter loads the rococo.glsl, rococo.idx and rococo.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class RococoFilter extends PresetFilter {
  public RococoFilter(Context context) {
    super(context, "Rococo");
  }
}
