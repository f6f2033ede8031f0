/*
 * Preset "Valencia"; PresetFilter loads the valencia.glsl, valencia.idx and valencia.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class ValenciaFilter extends PresetFilter {
  public ValenciaFilter(Context context) {
    super(context, "Valencia");
  }
}
