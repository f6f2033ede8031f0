/*
 * Preset "Urban"; PresetFilter loads the urban.glsl, urban.idx and urban.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class UrbanFilter extends PresetFilter {
  public UrbanFilter(Context context) {
    super(context, "Urban");
  }
}
